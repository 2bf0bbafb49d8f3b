/*
 * Exercises the main menu: the remember checkbox stores a flag, Saldo and Movimientos send SMS
 * requests whose replies appear in a dialog or in the movimientos list, and Salir finishes and
 * goes home. Reply handling is checked while the menu runs and after its controller destroys it.
 */
package quavinex.quavinex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void recordarGuardaLaPreferencia() {
        menu m = Robolectric.setupActivity(menu.class);
        CheckBox recordar = m.findViewById(R.id.chrecordar);
        recordar.performClick();
        // A fresh AccountData is read each time, so the flag must have been stored, not just kept
        // in the view.
        assertTrue(new AccountData(m).isRecovery());
        recordar.performClick();
        assertFalse(new AccountData(m).isRecovery());
    }

    @Test
    public void saldoSeEnviaYLaRespuestaSeMuestra() {
        ActivityController<menu> c = Robolectric.buildActivity(menu.class).setup();
        menu m = c.get();
        m.findViewById(R.id.btnSaldo).performClick();
        // SALDO carries no key, so this test does not call clave.
        assertEquals("SALDO", Sms.enviado());

        Sms.recibir("Su cuenta esta activa");
        // A reply with this text opens no dialog, unlike the balance reply that follows.
        assertNull(ShadowDialog.getLatestDialog());
        Sms.recibir("Saldo 25.50 USD");
        assertEquals("Saldo 25.50 USD", Sms.dialogo());

        // El menu cerrado ya no escucha.
        c.pause().stop().destroy();
        Sms.recibir("Saldo 30.00 USD");
        assertEquals("Saldo 25.50 USD", Sms.dialogo());
    }

    @Test
    public void salirVaAlInicio() {
        menu m = Robolectric.setupActivity(menu.class);
        m.findViewById(R.id.btnSalir).performClick();
        assertTrue(m.isFinishing());
        assertTrue(shadowOf(m).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void movimientosSeEnviaYLaRespuestaSeMuestra() {
        Sms.clave("1234");
        menu m = Robolectric.setupActivity(menu.class);
        m.findViewById(R.id.btnMovimientos).performClick();
        assertEquals("MOVIMIENTOS 1234", Sms.enviado());
        // The movimientos screen is built from the exact intent the menu started.
        movimientos mov = Robolectric.buildActivity(movimientos.class, shadowOf(m).getNextStartedActivity()).setup().get();
        TextView lista = mov.findViewById(R.id.tvMovimientos);

        Sms.recibir("5559999", "01/12 RETIRO 99.00");
        // A reply from a sender other than Sms.RECIBE leaves the placeholder text in place.
        assertEquals("Esperando movimientos...", lista.getText().toString());
        Sms.recibir("01/12/2026 DEPOSITO 20.00;02/12/2026 RECARGA 5.00");
        // Entries are split on ';' and each is written with a trailing newline, so two entries
        // give two full lines.
        assertEquals("01/12/2026 DEPOSITO 20.00\n02/12/2026 RECARGA 5.00\n", lista.getText().toString());
    }
}
