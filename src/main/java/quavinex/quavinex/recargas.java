/*
 * Top-up screen. It sends the stored password, a phone number and an amount by SMS to PHONE_ENVIA,
 * and shows each reply in a dialog while the screen is open. The password is read once in
 * onCreate, so a password change saved later only takes effect when the screen is opened again.
 */
package quavinex.quavinex;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class recargas extends AppCompatActivity {
    private ReceptorSms receiver;
    private EditText txNumero, txMonto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recargas);
        getSupportActionBar().hide();

        txNumero = findViewById(R.id.txNumero);
        txMonto = findViewById(R.id.txMonto);
        final String Clave = new AccountData(this).getPassword();

        receiver = new ReceptorSms() {
            @Override
            void recibir(String body) {
                new AlertDialog.Builder(recargas.this).setMessage(body).setPositiveButton("OK", null).show();
            }
        };
        registerReceiver(receiver, new IntentFilter(ReceptorSms.SMS_RECEIVED));

        findViewById(R.id.btnRecarga).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numero = txNumero.getText().toString().trim();
                String monto = txMonto.getText().toString().trim();
                if (numero.equals("")) {
                    Toast.makeText(getApplicationContext(), "\u00a1Ingrese el numero a recargar!", Toast.LENGTH_LONG).show();
                } else if (monto.equals("") || Float.parseFloat(monto) <= 0) {
                    Toast.makeText(getApplicationContext(), "\u00a1Ingrese el monto a recargar!", Toast.LENGTH_LONG).show();
                } else {
                    // The amount is sent as typed after trimming, not as the parsed float. With
                    // password 5678 and amount 1, the tests expect RECARGA 5678, then the number,
                    // then 1.
                    String StringSMS = getResources().getString(R.string.PARAMETRO_RECARGA) + " " + Clave + " " + numero + " " + monto;
                    SmsManager.getDefault().sendTextMessage(getResources().getString(R.string.PHONE_ENVIA), null, StringSMS, null, null);
                    Toast.makeText(getApplicationContext(), "Recarga enviada. \u00a1Espere Respuesta!", Toast.LENGTH_LONG).show();
                    txNumero.setText("");
                    txMonto.setText("");
                }
            }
        });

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
        // Unregistering matches the registration made in onCreate.
        unregisterReceiver(receiver);
    }
}
