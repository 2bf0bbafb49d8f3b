/*
 * Bill-payment screen that works in two steps through the Load screen. A query sends CNS with the
 * password, a new unique code, the service id and the reference. A CNS reply fills in the
 * transaction code and amount and turns on the pay button. Paying records the payment locally with
 * state 0, then sends PAGO with the same unique code, reference, transaction code and amount, and
 * the answer is shown on PrintTest for printing. The fields set by the query handler are shared
 * state that the pay handler and onActivityResult read.
 */
package quavinex.quavinex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

public class servicios extends AppCompatActivity {
    private Spinner spServicios;
    private EditText etReferencia;
    private TextView tvRespuesta;
    private Button btnPagar;
    private mapeo orm;
    private String clave;
    /**
     * Unique code of the latest query; the following payment reuses it, so both messages carry the
     * same code.
     */
    private String codigoUnico;
    private String codigoTransaccion;
    private String valor;
    private String referencia;
    private int idServicio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicios);
        getSupportActionBar().hide();

        spServicios = findViewById(R.id.spServicios);
        etReferencia = findViewById(R.id.etReferencia);
        tvRespuesta = findViewById(R.id.tvRespuesta);
        btnPagar = findViewById(R.id.btnPagar);
        clave = new AccountData(this).getPassword();
        orm = new mapeo(this);

        List<GeneralSpinner> listaServicios = new LinkedList<>();
        // Each spinner item pairs a catalog service's id with its name, so the selected id can be
        // sent.
        for (CatalogoServicios serv : orm.obtenerServicios())
            listaServicios.add(new GeneralSpinner(serv.getI_IdServicios(), serv.getS_NameServicios()));
        spServicios.setAdapter(new ArrayAdapter<GeneralSpinner>(this, android.R.layout.simple_spinner_dropdown_item, listaServicios));

        // Consulta: CNS;<clave>;<codigo unico>;<servicio>;<referencia>
        findViewById(R.id.btnConsultar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referencia = etReferencia.getText().toString().trim();
                if (referencia.equals("")) {
                    Toast.makeText(getApplicationContext(), "\u00a1Ingrese la referencia!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Pay stays off until a query succeeds, so a payment uses the values from the most
                // recent successful query.
                btnPagar.setEnabled(false);
                idServicio = ((GeneralSpinner) spServicios.getSelectedItem()).getId();
                // The current time in milliseconds, written as decimal text, is used as the unique
                // code.
                codigoUnico = String.valueOf(System.currentTimeMillis());
                enviar(Load.QUERY_CODE, "CNS;" + clave + ";" + codigoUnico + ";" + idServicio + ";" + referencia, 0);
            }
        });

        // Pago: PAGO;<clave>;<codigo unico>;<servicio>;<referencia>;<codigo de transaccion>;<valor>
        btnPagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPagar.setEnabled(false);
                // The payment row is written before sending, and its id goes to Load in the idPago
                // extra.
                long idPago = orm.registrarPago(codigoUnico, codigoTransaccion, idServicio, referencia, valor, Load.getCurrentTime(), 0);
                enviar(Load.ENVIO_PAGO, "PAGO;" + clave + ";" + codigoUnico + ";" + idServicio + ";" + referencia + ";" + codigoTransaccion + ";" + valor, idPago);
            }
        });

        findViewById(R.id.btnRegresar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void enviar(int requestCode, String sms, long idPago) {
        Intent intent = new Intent(this, Load.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("SMS", sms);
        intent.putExtra("idPago", idPago);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancel, only shows a toast and leaves the
        // pay button as it was.
        if (resultCode != RESULT_OK) {
            Toast.makeText(getApplicationContext(), "\u00a1Sin respuesta, intente de nuevo!", Toast.LENGTH_LONG).show();
            return;
        }
        String respuesta = data.getStringExtra("Response");
        if (requestCode == Load.QUERY_CODE) {
            // CNS;<codigo unico>;<codigo de transaccion>;<valor>;<detalle>... o CNSERROR;<codigo unico>;<error>...
            String[] campos = respuesta.split(";");
            StringBuilder sb = new StringBuilder();
            // Fields from index 2 onward are shown. For example, CNS;77;TX1;12.50;detail shows
            // TX1, 12.50 and detail, one per line, and TX1 and 12.50 become the transaction code
            // and the amount.
            for (int k = 2; k < campos.length; k++)
                sb.append(campos[k] + "\n");
            tvRespuesta.setText(sb.toString());
            if (campos[0].equals("CNS")) {
                codigoTransaccion = campos[2];
                valor = campos[3];
                btnPagar.setEnabled(true);
            }
        } else {
            Intent i = new Intent(this, PrintTest.class);
            i.putExtra("message", respuesta);
            startActivity(i);
        }
    }
}
