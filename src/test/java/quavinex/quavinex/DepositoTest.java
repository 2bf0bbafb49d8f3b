/*
 * Drives the deposito screen: the key is stored, a bank is picked in the spinner, then the deposit
 * number and amount are typed. One test changes the date through the picker and checks both the
 * outgoing SMS and the dialog showing the reply. The other checks that a missing number or bank
 * only shows a toast.
 */
package quavinex.quavinex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DepositoTest {

    private deposito abrir(int banco, String numero, String monto) {
        Sms.clave("1234");
        deposito d = Robolectric.setupActivity(deposito.class);
        ((Spinner) d.findViewById(R.id.sp01)).setSelection(banco);
        // Draining the main looper lets the spinner's posted selection callback run before the
        // fields are filled and the button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) d.findViewById(R.id.txNdeposito)).setText(numero);
        ((EditText) d.findViewById(R.id.txMonto)).setText(monto);
        return d;
    }

    @Test
    public void depositoConFechaElegidaSeEnviaYLaRespuestaSeMuestra() {
        deposito d = abrir(4, "778899", "20.50");
        TextView fecha = d.findViewById(R.id.txfecha);
        assertEquals(Load.getCurrentTime(), fecha.getText().toString());
        fecha.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so index 0 is the first month; the field then shows
        // day/month/year with zero padding.
        picker.updateDate(2026, 0, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/01/2026", fecha.getText().toString());

        d.findViewById(R.id.btnDeposito).performClick();
        // Message order: command, stored key, the code for spinner position 4, deposit number,
        // amount, then the chosen date with its slashes removed.
        assertEquals("DEPOSITO 1234 3 778899 20.50 05012026", Sms.enviado());
        // After sending, the amount field is expected to be cleared.
        assertEquals("", ((EditText) d.findViewById(R.id.txMonto)).getText().toString());

        Sms.recibir("Deposito 778899 registrado");
        assertEquals("Deposito 778899 registrado", Sms.dialogo());
    }

    @Test
    public void depositoIncompletoNoSeEnvia() {
        deposito d = abrir(1, "", "20");
        Sms.sinEnvio(d.findViewById(R.id.btnDeposito));
        assertEquals("\u00a1Ingrese numero de deposito!", ShadowToast.getTextOfLatestToast());

        d = abrir(0, "778899", "20");
        Sms.sinEnvio(d.findViewById(R.id.btnDeposito));
        assertEquals("\u00a1Selecione el banco y numero de cuenta!", ShadowToast.getTextOfLatestToast());
    }
}
