/*
 * Robolectric tests of the login flow through acceso and loader. Each test checks the SMS that was
 * sent, feeds in replies through the Sms helper, and accepts the dialog that loader shows to see
 * which screen opens next. The helpers run in order: ingresar drives acceso and builds loader from
 * the intent it started, then alAceptar presses the dialog's positive button and tears loader
 * down.
 */
package quavinex.quavinex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccesoTest {
    /**
     * Kept in a field so alAceptar can pause, stop and destroy the same loader that ingresar
     * built.
     */
    private ActivityController<loader> controlador;

    private loader ingresar(String usuario, String clave, boolean recordar) {
        acceso a = Robolectric.setupActivity(acceso.class);
        ((EditText) a.findViewById(R.id.txUsuario)).setText(usuario);
        ((EditText) a.findViewById(R.id.txClave)).setText(clave);
        ((CheckBox) a.findViewById(R.id.chRecordar)).setChecked(recordar);
        a.findViewById(R.id.btnIngresar).performClick();
        // The loader is built from the intent that acceso started, so it receives the Usuario,
        // Clave and Check extras.
        controlador = Robolectric.buildActivity(loader.class, shadowOf(a).getNextStartedActivity()).setup();
        return controlador.get();
    }

    private String alAceptar(loader l) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click before the test checks
        // that loader is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(l.isFinishing());
        // loader is destroyed here, and the rejected-login test relies on that: a later OK reply
        // must then save nothing.
        controlador.pause().stop().destroy();
        return shadowOf(l).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void accesoAceptadoGuardaClaveYRecordarYAbreMenu() {
        loader l = ingresar("agente", "1234", true);
        assertEquals("ACCESO agente 1234", Sms.enviado());

        Sms.recibir("Acceso OK");
        AccountData datos = new AccountData(l);
        assertEquals("1234", datos.getPassword());
        assertEquals("agente", datos.getUser());
        assertTrue(datos.isRecovery());
        assertEquals(menu.class.getName(), alAceptar(l));

        // Sesion recordada: acceso abre el menu de una vez.
        acceso otra = Robolectric.setupActivity(acceso.class);
        assertEquals(menu.class.getName(), shadowOf(otra).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accesoRechazadoVuelveAAcceso() {
        loader l = ingresar("agente", "mala", false);
        Sms.recibir("5559999", "Acceso OK");
        assertNull(ShadowDialog.getLatestDialog());

        Sms.recibir("Clave incorrecta");
        assertEquals("", new AccountData(l).getPassword());
        assertEquals(acceso.class.getName(), alAceptar(l));
        // El loader cerrado ya no escucha: un "OK" posterior no guarda la clave rechazada.
        Sms.recibir("Acceso OK");
        assertEquals("", new AccountData(l).getPassword());
    }

    @Test
    public void sinClaveNoSeEnviaNada() {
        acceso a = Robolectric.setupActivity(acceso.class);
        ((EditText) a.findViewById(R.id.txUsuario)).setText("agente");
        Sms.sinEnvio(a.findViewById(R.id.btnIngresar));
        assertFalse(a.isFinishing());
        assertEquals("\u00a1Ingrese usuario y clave!", ShadowToast.getTextOfLatestToast());
    }
}
