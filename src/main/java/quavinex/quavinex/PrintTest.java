/*
 * Screen that shows the voucher from the "message" extra, sends it to the printer when created,
 * and shows the latest printer status. The status is kept in static fields, so ShowMsg can be
 * called from outside whether or not the screen exists. If no screen is showing, the text is
 * stored and the next onCreate shows it.
 */
package quavinex.quavinex;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.smartdevicesdk.printer.PrintService;

public class PrintTest extends AppCompatActivity {
    // Handler de estado y lectura de la impresora (lo crea menu).
    public static Handler mhandler;
    private static String estado = "";
    private static TextView tvEstado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_test);
        getSupportActionBar().hide();

        String message = getIntent().getStringExtra("message");
        tvEstado = findViewById(R.id.tvEstado);
        tvEstado.setText(estado);
        ((TextView) findViewById(R.id.tvVoucher)).setText(message);

        // The message bytes, with three newlines added, are passed to write on the object that
        // PrintService.pl() returns.
        PrintService.pl().write((message + "\n\n\n").getBytes());
    }

    // Muestra el ultimo estado de la impresora.
    public static void ShowMsg(String msg) {
        estado = msg;
        if (tvEstado != null)
            tvEstado.setText(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the static view cleared, later ShowMsg calls only store the text and no longer
        // touch a destroyed view.
        tvEstado = null;
    }
}
