/*
 * End-to-end Robolectric check of the payment lookup. Two payments are stored and only one is
 * confirmed; the lookup screen, opened from the menu, must find just the confirmed one, first by
 * date and then by reference. Tapping the result must rebuild the voucher from its stored rows and
 * print it through PrintTest.
 */
package quavinex.quavinex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.smartdevicesdk.printer.PrintService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsultarPagosTest {

    @Test
    public void pagoConfirmadoSeEncuentraPorReferenciaYFechaYSeReimprime() {
        mapeo orm = new mapeo(RuntimeEnvironment.getApplication());
        long id = orm.registrarPago("77", "TX1", 46, "0912345", "12.50", Load.getCurrentTime(), 0);
        // Rows are added with 1 before 0, yet the expected voucher puts the rows given 0 first, so
        // the third argument sets their order.
        orm.agregarFilas(id, 2, 1, "VALOR 12.50;GRACIAS;");
        orm.agregarFilas(id, 2, 0, "AGUAPEN;REF 0912345;");
        orm.actualizarPago(id, 1);
        orm.registrarPago("78", "TX2", 46, "0912345", "9.00", Load.getCurrentTime(), 0); // sin confirmar

        menu m = Robolectric.setupActivity(menu.class);
        m.findViewById(R.id.btnConsultaPagos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConsultarPagos c = Robolectric.buildActivity(ConsultarPagos.class, shadowOf(m).getNextStartedActivity()).setup().get();
        TextView referencia = c.findViewById(R.id.et_referencia);
        ListView lista = c.findViewById(R.id.lista);

        c.findViewById(R.id.btn_fecha).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the picker without changes puts today's date, in Load.getCurrentTime's format,
        // into the reference field.
        assertEquals(Load.getCurrentTime(), referencia.getText().toString());
        c.findViewById(R.id.btn_buscar).performClick();
        // Only one match is expected, because the second payment with the same reference was never
        // confirmed.
        assertEquals(1, lista.getAdapter().getCount());

        // Tras elegir una fecha, una referencia escrita se busca como referencia.
        lista.setAdapter(null);
        referencia.setText("0912345");
        c.findViewById(R.id.btn_buscar).performClick();
        assertEquals(1, lista.getAdapter().getCount());
        // Each row's text is the label for service id 46, a tab and a newline, then the reference,
        // amount and date joined by hyphens.
        assertEquals("AGUA - AGUAPEN SANTA ELENA\t\n0912345-12.50-" + Load.getCurrentTime(), lista.getAdapter().getItem(0).toString());

        shadowOf(lista).performItemClick(0);
        Intent imprimir = shadowOf(c).getNextStartedActivity();
        String voucher = "AGUAPEN\nREF 0912345\nVALOR 12.50\nGRACIAS\n";
        assertEquals(voucher, imprimir.getStringExtra("message"));
        PrintTest p = Robolectric.buildActivity(PrintTest.class, imprimir).setup().get();
        assertEquals(voucher, ((TextView) p.findViewById(R.id.tvVoucher)).getText().toString());
        assertEquals("Impresora conectada", ((TextView) p.findViewById(R.id.tvEstado)).getText().toString());
        // PrintTest writes the voucher plus three newlines; the check looks only at the end of the
        // written output, so anything written earlier does not affect it.
        assertTrue(PrintService.pl().impreso.toString().endsWith(voucher + "\n\n\n"));
    }
}
