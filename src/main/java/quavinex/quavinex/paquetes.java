/*
 * Screen for buying a data package. A spinner lists package names read from the local Paquetes
 * table, and buying sends an SMS with the stored password, a phone number and the chosen package's
 * code. A reply starting with APAQ replaces the stored list and reloads the spinner; any other
 * reply is shown in a dialog. listaPaquetes maps each spinner name to its code, and cargarPaquetes
 * refreshes it whenever the table changes.
 */
package quavinex.quavinex;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Map;

public class paquetes extends AppCompatActivity {
    private ReceptorSms receiver;
    private mapeo orm;
    private Map<String, String> listaPaquetes;
    private Spinner spPaquetes;
    private EditText txNumero;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paquetes);
        getSupportActionBar().hide();

        spPaquetes = findViewById(R.id.spPaquetes);
        txNumero = findViewById(R.id.txNumero);
        final String Clave = new AccountData(this).getPassword();

        orm = new mapeo(this);
        // The table is created on first use, so orm.paquetes() has a table to read.
        if (!orm.isTableExists("Paquetes"))
            orm.createTablePaquetes();
        cargarPaquetes();

        // APAQ;<nombre>;<codigo>;<nombre>;<codigo>... trae la nueva lista de paquetes.
        receiver = new ReceptorSms() {
            @Override
            void recibir(String body) {
                if (body.startsWith("APAQ")) {
                    String[] datos = body.split(";");
                    orm.drop("APAQ");
                    // Fields after the APAQ tag are read in name/code pairs. For example,
                    // APAQ;Basico;B1;Full;F2 stores Basico with B1 and Full with F2. A last field
                    // without a partner is ignored, because i + 1 must stay inside the array.
                    for (int i = 1; i + 1 < datos.length; i += 2)
                        orm.updatePaquetes(datos[i], datos[i + 1]);
                    cargarPaquetes();
                } else
                    new AlertDialog.Builder(paquetes.this).setMessage(body).setPositiveButton("OK", null).show();
            }
        };
        registerReceiver(receiver, new IntentFilter(ReceptorSms.SMS_RECEIVED));

        findViewById(R.id.btnComprar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected spinner text is the map key, so the value found is the code that
                // gets sent.
                String codigo = listaPaquetes.get(spPaquetes.getSelectedItem());
                String numero = txNumero.getText().toString().trim();
                if (codigo.equals("")) {
                    Toast.makeText(getApplicationContext(), "\u00a1Seleccione el paquete!", Toast.LENGTH_LONG).show();
                } else if (numero.equals("")) {
                    Toast.makeText(getApplicationContext(), "\u00a1Ingrese el numero de telefono!", Toast.LENGTH_LONG).show();
                } else {
                    // The message is PARAMETRO_PAQUETE, the password, the number and the code,
                    // separated by single spaces.
                    String StringSMS = getResources().getString(R.string.PARAMETRO_PAQUETE) + " " + Clave + " " + numero + " " + codigo;
                    SmsManager.getDefault().sendTextMessage(getResources().getString(R.string.PHONE_ENVIA), null, StringSMS, null, null);
                    Toast.makeText(getApplicationContext(), "Compra enviada. \u00a1Espere Respuesta!", Toast.LENGTH_LONG).show();
                    txNumero.setText("");
                    // Position 0 selects the first name in the map's key order.
                    spPaquetes.setSelection(0);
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

    private void cargarPaquetes() {
        listaPaquetes = orm.paquetes();
        spPaquetes.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                listaPaquetes.keySet().toArray(new String[]{})));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
