/*
 * Password change screen. When the two new-password fields match, it sends the stored current
 * password and the new one by SMS and keeps the new one as pending. A receiver, registered for the
 * life of the screen, shows every reply in a dialog. When a reply contains OK while a change is
 * pending, the receiver saves the pending password to the account data. The pending value is what
 * links the button handler to the receiver.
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

public class cambioclave extends AppCompatActivity {
    private ReceptorSms receiver;
    private EditText txClaveNueva, txClaveConfirma;
    private String nuevaClave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambioclave);
        getSupportActionBar().hide();

        txClaveNueva = findViewById(R.id.txClaveNueva);
        txClaveConfirma = findViewById(R.id.txClaveConfirma);
        final AccountData adata = new AccountData(this);

        // Una respuesta con "OK" acepta la nueva clave.
        receiver = new ReceptorSms() {
            @Override
            void recibir(String body) {
                if (body.contains("OK") && nuevaClave != null) {
                    adata.setPassword(nuevaClave);
                    // Clearing the pending value means a later OK reply, with no new request
                    // behind it, leaves the stored password as it is.
                    nuevaClave = null;
                }
                new AlertDialog.Builder(cambioclave.this).setMessage(body).setPositiveButton("OK", null).show();
            }
        };
        registerReceiver(receiver, new IntentFilter(ReceptorSms.SMS_RECEIVED));

        findViewById(R.id.btnCambiar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String clave = txClaveNueva.getText().toString().trim();
                // An empty new password is rejected the same way as a mismatch. Both values are
                // trimmed before they are compared, so spaces at either end are ignored.
                if (clave.equals("") || !clave.equals(txClaveConfirma.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "\u00a1Las claves no coinciden!", Toast.LENGTH_LONG).show();
                    return;
                }
                nuevaClave = clave;
                // Example: with stored password 1234 and new password 5678, the tests expect the
                // text CLAVE 1234 5678.
                String StringSMS = getResources().getString(R.string.PARAMETRO_CAMBIOCLAVE) + " " + adata.getPassword() + " " + clave;
                SmsManager.getDefault().sendTextMessage(getResources().getString(R.string.PHONE_ENVIA), null, StringSMS, null, null);
                Toast.makeText(getApplicationContext(), "Cambio de clave enviado. \u00a1Espere Respuesta!", Toast.LENGTH_LONG).show();
                txClaveNueva.setText("");
                txClaveConfirma.setText("");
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
        unregisterReceiver(receiver);
    }
}
