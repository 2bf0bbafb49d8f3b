/*
 * Checks the recargas screen: a full number and amount send RECARGA with the stored key, clear the
 * number field and show the reply in a dialog, while a missing number or a zero amount only shows
 * a toast.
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
public class RecargasTest {

    private recargas abrir(String numero, String monto) {
        Sms.clave("1234");
        recargas r = Robolectric.setupActivity(recargas.class);
        ((EditText) r.findViewById(R.id.txNumero)).setText(numero);
        ((EditText) r.findViewById(R.id.txMonto)).setText(monto);
        return r;
    }

    @Test
    public void recargaSeEnviaYLaRespuestaSeMuestra() {
        recargas r = abrir("0991234567", "5");
        r.findViewById(R.id.btnRecarga).performClick();
        // Fields are space-separated in the order command, key, number, amount.
        assertEquals("RECARGA 1234 0991234567 5", Sms.enviado());
        assertEquals("", ((EditText) r.findViewById(R.id.txNumero)).getText().toString());
        Sms.recibir("Recarga de 5 al 0991234567 exitosa");
        assertEquals("Recarga de 5 al 0991234567 exitosa", Sms.dialogo());
    }

    @Test
    public void recargaIncompletaNoSeEnvia() {
        Sms.sinEnvio(abrir("", "5").findViewById(R.id.btnRecarga));
        assertEquals("\u00a1Ingrese el numero a recargar!", ShadowToast.getTextOfLatestToast());
        // An amount of "0" is refused the same way as an empty number.
        Sms.sinEnvio(abrir("0991234567", "0").findViewById(R.id.btnRecarga));
        assertEquals("\u00a1Ingrese el monto a recargar!", ShadowToast.getTextOfLatestToast());
    }
}
