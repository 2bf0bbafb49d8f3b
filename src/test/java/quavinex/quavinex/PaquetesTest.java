/*
 * Buys a package on the paquetes screen: the spinner holds a header item at position 0, a purchase
 * without a selection only toasts, and the chosen entry's code goes into the SMS. An APAQ reply
 * then replaces the list, and the next purchase sends one of the new codes.
 */
package quavinex.quavinex;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaquetesTest {

    @Test
    public void paqueteSeCompraYLaListaSeActualiza() {
        Sms.clave("1234");
        paquetes p = Robolectric.setupActivity(paquetes.class);
        Spinner lista = p.findViewById(R.id.spPaquetes);
        assertEquals(7, lista.getCount());
        assertEquals("PAQUETE SELECCIONADO", lista.getItemAtPosition(0));

        ((EditText) p.findViewById(R.id.txNumero)).setText("0991234567");
        Sms.sinEnvio(p.findViewById(R.id.btnComprar));
        assertEquals("\u00a1Seleccione el paquete!", ShadowToast.getTextOfLatestToast());

        lista.setSelection(5);
        p.findViewById(R.id.btnComprar).performClick();
        assertEquals("PAQUETE 1234 0991234567 I5", Sms.enviado());
        Sms.recibir("Paquete I5 activado");
        assertEquals("Paquete I5 activado", Sms.dialogo());

        // After APAQ the fields pair up as name then code, so two pairs plus the header give three
        // items and position 2 sends PD2.
        Sms.recibir("APAQ;PLAN UNO 1 DIA;PU1;PLAN DOS 2 DIAS;PD2");
        assertEquals(3, lista.getCount());
        assertEquals("PLAN DOS 2 DIAS", lista.getItemAtPosition(2));
        lista.setSelection(2);
        ((EditText) p.findViewById(R.id.txNumero)).setText("0991234567");
        p.findViewById(R.id.btnComprar).performClick();
        assertEquals("PAQUETE 1234 0991234567 PD2", Sms.enviado());
    }
}
