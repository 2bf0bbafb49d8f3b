/*
 * Runs a service payment end to end: the menu opens servicios, each button opens Load for a
 * result, and Load sends the SMS and waits for replies. Tests feed replies through Sms, advance
 * the main looper's clock to trigger Load's re-requests and timeouts, and hand Load's result back
 * to servicios. The voucher is printed and the payment and its rows are read back through mapeo.
 */
package quavinex.quavinex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.smartdevicesdk.printer.PrintService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiciosTest {

    private servicios abrir(String referencia) {
        Sms.clave("1234");
        // Both permissions are granted up front so Load can send at once; the second test revokes
        // SEND_SMS to check the waiting path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        menu m = Robolectric.setupActivity(menu.class);
        m.findViewById(R.id.btnServicios).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        servicios s = Robolectric.buildActivity(servicios.class, shadowOf(m).getNextStartedActivity()).setup().get();
        ((EditText) s.findViewById(R.id.etReferencia)).setText(referencia);
        return s;
    }

    // Abre Load como lo pide la pantalla; la respuesta vuelve a la pantalla al terminar Load.
    private ActivityController<Load> load(servicios s, int boton) {
        s.findViewById(boton).performClick();
        // Load is built from the intent servicios passed to startActivityForResult, so it gets the
        // same extras.
        return Robolectric.buildActivity(Load.class, shadowOf(s).getNextStartedActivityForResult().intent).setup();
    }

    private void resultado(servicios s, ActivityController<Load> l) {
        assertTrue(l.get().isFinishing());
        ShadowActivity sl = shadowOf(l.get());
        // Load runs under its own controller, so its result code and intent are handed to
        // servicios with receiveResult before Load is destroyed.
        shadowOf(s).receiveResult(new Intent(s, Load.class), sl.getResultCode(), sl.getResultIntent());
        l.pause().stop().destroy();
    }

    @Test
    public void consultaPagoVoucherEImpresion() {
        servicios s = abrir("0912345");
        ActivityController<Load> consulta = load(s, R.id.btnConsultar);
        String[] cns = Sms.enviado().split(";");
        // The third field is a per-request code; the test copies it from the sent text so replies
        // can carry it back. 46 is the service id that DatabaseTest looks up.
        assertEquals("CNS;1234;" + cns[2] + ";46;0912345", String.join(";", cns));
        String codigo = cns[2];
        Sms.recibir("CNS;" + codigo + ";TX55;12.50;JUAN PEREZ;AGUA NOVIEMBRE");
        resultado(s, consulta);
        // Every field after the echoed code becomes its own line.
        assertEquals("TX55\n12.50\nJUAN PEREZ\nAGUA NOVIEMBRE\n", ((TextView) s.findViewById(R.id.tvRespuesta)).getText().toString());
        assertTrue(s.findViewById(R.id.btnPagar).isEnabled());

        ActivityController<Load> pago = load(s, R.id.btnPagar);
        assertEquals("PAGO;1234;" + codigo + ";46;0912345;TX55;12.50", Sms.enviado());
        // After TX55 come the row count and the row number; this is row 2 of 2, so row 1 is still
        // missing.
        Sms.recibir("PAGO;" + codigo + ";TX55;2;2;VALOR 12.50;GRACIAS");
        // Sin la fila 1 en 60 s, Load la vuelve a pedir.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("PAGOCNS;1234;TX55;1;1;12.50", Sms.enviado());
        Sms.recibir("PAGO;" + codigo + ";TX55;2;1;AGUAPEN;REF 0912345");
        // With both rows in, Load still waits for the success text before finishing.
        assertFalse(pago.get().isFinishing());
        Sms.recibir("Su pago ha sido realizado de forma exitosa");
        resultado(s, pago);

        // Rows are joined in row order: row 1 arrived last but its lines come first.
        String voucher = "AGUAPEN\nREF 0912345\nVALOR 12.50\nGRACIAS\n";
        Intent imprimir = shadowOf(s).getNextStartedActivity();
        assertEquals(voucher, imprimir.getStringExtra("message"));
        Robolectric.buildActivity(PrintTest.class, imprimir).setup();
        // The printer keeps every byte written, so only the end is checked; three line feeds
        // follow the voucher.
        assertTrue(PrintService.pl().impreso.toString().endsWith(voucher + "\n\n\n"));

        mapeo orm = new mapeo(s);
        // Searched by today's date with true and by reference with false, both find the one
        // payment; its two rows are stored under its id.
        List<CatalogoPagos> pagos = orm.obtenerPagos(Load.getCurrentTime(), true);
        assertEquals(1, pagos.size());
        assertEquals("12.50", pagos.get(0).getS_Valor());
        assertEquals(1, orm.obtenerPagos("0912345", false).size());
        assertEquals(2, orm.obtenerFilas(pagos.get(0).getI_IdPagos()).size());
    }

    @Test
    public void consultaSinReferenciaConErrorOSinRespuesta() {
        servicios s = abrir("");
        Sms.sinEnvio(s.findViewById(R.id.btnConsultar));
        assertEquals("\u00a1Ingrese la referencia!", ShadowToast.getTextOfLatestToast());

        // Sin permiso de envio, Load no envia hasta que el usuario lo concede.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        ((EditText) s.findViewById(R.id.etReferencia)).setText("0912345");
        ActivityController<Load> consulta = load(s, R.id.btnConsultar);
        assertNull(Sms.enviado());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // Grant result 0 is PERMISSION_GRANTED, so Load now sends the consulta.
        consulta.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.SEND_SMS}, new int[]{0});
        String codigo = Sms.enviado().split(";")[2];
        Sms.recibir("CNSERROR;" + codigo + ";05;REFERENCIA NO EXISTE;0;0");
        resultado(s, consulta);
        // A CNSERROR reply is shown the same way but leaves Pagar disabled.
        assertEquals("05\nREFERENCIA NO EXISTE\n0\n0\n", ((TextView) s.findViewById(R.id.tvRespuesta)).getText().toString());
        assertFalse(s.findViewById(R.id.btnPagar).isEnabled());

        consulta = load(s, R.id.btnConsultar);
        // With no reply, Load has given up by 101 s with RESULT_CANCELED and a Timeout extra,
        // which servicios turns into a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(consulta.get()).getResultCode());
        assertEquals("Timeout", shadowOf(consulta.get()).getResultIntent().getStringExtra("Response"));
        resultado(s, consulta);
        assertEquals("\u00a1Sin respuesta, intente de nuevo!", ShadowToast.getTextOfLatestToast());

        // Si el usuario sale durante la descarga, Load ya no vuelve a pedir filas.
        ActivityController<Load> pago = Robolectric.buildActivity(Load.class, new Intent(s, Load.class)
                .putExtra("requestCode", Load.ENVIO_PAGO).putExtra("SMS", "PAGO;1234;77;46;0912345;TX56;5.00")).setup();
        // Load started with ENVIO_PAGO sends its SMS extra itself; this is row 2 of 2, the state
        // that drew a re-request in the first test.
        Sms.recibir("PAGO;77;TX56;2;2;GRACIAS");
        pago.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The last send is still the first PAGO, so no PAGOCNS followed.
        assertEquals("PAGO;1234;77;46;0912345;TX56;5.00", Sms.enviado());
    }
}
