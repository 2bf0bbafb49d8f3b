/*
 * Login screen. If the stored account says the session is remembered, it opens the menu at once.
 * Otherwise it asks for SMS permissions, takes a user and password, and sends them by SMS to the
 * PHONE_ENVIA number. It then passes the credentials and the remember choice to the loader screen,
 * which waits for the answer, and closes itself. Only the user name is saved here, before any
 * answer arrives.
 */
package quavinex.quavinex;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class acceso extends AppCompatActivity {
    private EditText txUsuario, txClave;
    private CheckBox chRecordar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountData adata = new AccountData(this);

        // Sesion recordada: directo al menu.
        if (adata.isRecovery()) {
            startActivity(new Intent(this, menu.class));
            finish();
            // Returning here skips setContentView, so none of the view lookups below run on a
            // screen that is already finishing.
            return;
        }

        setContentView(R.layout.activity_acceso);
        getSupportActionBar().hide();

        // The request is made only when either SMS permission is denied; the same request also
        // asks for READ_PHONE_STATE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE}, 1);
        }

        txUsuario = findViewById(R.id.txUsuario);
        txClave = findViewById(R.id.txClave);
        chRecordar = findViewById(R.id.chRecordar);
        Button btnIngresar = findViewById(R.id.btnIngresar);
        txUsuario.setText(adata.getUser());

        btnIngresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String usuario = txUsuario.getText().toString().trim();
                String clave = txClave.getText().toString().trim();
                if (usuario.equals("") || clave.equals("")) {
                    Toast.makeText(getApplicationContext(), "\u00a1Ingrese usuario y clave!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Example: user agente with password 1234 gives the text ACCESO agente 1234, which
                // is what the tests expect.
                String DATOS_SMS = getResources().getString(R.string.PARAMETRO_ACCESO) + " " + usuario + " " + clave;
                SmsManager.getDefault().sendTextMessage(getResources().getString(R.string.PHONE_ENVIA), null, DATOS_SMS, null, null);
                adata.setUser(usuario);

                Intent intent = new Intent(acceso.this, loader.class);
                intent.putExtra("Usuario", usuario);
                intent.putExtra("Clave", clave);
                // loader gets the password and the checkbox value through these extras; this
                // screen does not store the password.
                intent.putExtra("Check", chRecordar.isChecked());
                startActivity(intent);
                finish();
            }
        });
    }
}
