/*
 * Screen that lists movement reports arriving by SMS while it is open; it sends no request of its
 * own.
 */
package quavinex.quavinex;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class movimientos extends AppCompatActivity {
    private ReceptorSms receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movimientos);
        getSupportActionBar().hide();

        final TextView tvMovimientos = findViewById(R.id.tvMovimientos);
        final StringBuilder lista = new StringBuilder();

        // Cada respuesta trae movimientos: un campo ";" por linea.
        receiver = new ReceptorSms() {
            @Override
            void recibir(String body) {
                // Replies collect in one builder for the life of the screen, so each new SMS
                // appears below the earlier ones. For example, A;B;C is shown as three lines A, B
                // and C, and the next reply starts on the line after them.
                lista.append(body.replace(";", "\n")).append("\n");
                tvMovimientos.setText(lista);
            }
        };
        registerReceiver(receiver, new IntentFilter(ReceptorSms.SMS_RECEIVED));

        findViewById(R.id.btnRegresar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so no reply reaches a destroyed
        // screen.
        unregisterReceiver(receiver);
    }
}
