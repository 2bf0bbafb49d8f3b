/*
 * Robolectric tests of the password change screen. An accepted change must update the stored
 * password and be used by the next top-up, while a mismatch or a rejection must keep the old
 * password.
 */
package quavinex.quavinex;

import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CambioClaveTest {

    private cambioclave pedir(String nueva, String confirma) {
        // Each case starts with 1234 stored as the password before the screen reads it.
        Sms.clave("1234");
        cambioclave c = Robolectric.setupActivity(cambioclave.class);
        ((EditText) c.findViewById(R.id.txClaveNueva)).setText(nueva);
        ((EditText) c.findViewById(R.id.txClaveConfirma)).setText(confirma);
        return c;
    }

    @Test
    public void cambioAceptadoGuardaLaNuevaClave() {
        cambioclave c = pedir("5678", "5678");
        c.findViewById(R.id.btnCambiar).performClick();
        assertEquals("CLAVE 1234 5678", Sms.enviado());
        Sms.recibir("Cambio de clave OK");
        assertEquals("Cambio de clave OK", Sms.dialogo());
        assertEquals("5678", new AccountData(c).getPassword());

        // A new recargas screen reads the password in onCreate, so the SMS it sends shows whether
        // the new password was saved.
        recargas r = Robolectric.setupActivity(recargas.class);
        ((EditText) r.findViewById(R.id.txNumero)).setText("0991234567");
        ((EditText) r.findViewById(R.id.txMonto)).setText("1");
        r.findViewById(R.id.btnRecarga).performClick();
        assertEquals("RECARGA 5678 0991234567 1", Sms.enviado());
    }

    @Test
    public void cambioRechazadoODistintoConservaLaClave() {
        cambioclave c = pedir("5678", "5679");
        Sms.sinEnvio(c.findViewById(R.id.btnCambiar));
        assertEquals("\u00a1Las claves no coinciden!", ShadowToast.getTextOfLatestToast());

        c = pedir("5678", "5678");
        c.findViewById(R.id.btnCambiar).performClick();
        // A reply without OK is only shown in a dialog, and the pending password is not saved.
        Sms.recibir("Clave actual incorrecta");
        assertEquals("Clave actual incorrecta", Sms.dialogo());
        assertEquals("1234", new AccountData(c).getPassword());
    }
}
