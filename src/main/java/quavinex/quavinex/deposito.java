/*
 * Activity where the user reports a bank deposit by SMS: they pick a bank, enter a deposit number,
 * an amount and a date, and submit. The fields are checked and then joined with a configured
 * prefix and the value from AccountData.getPassword into one space-separated message, which is
 * sent to a configured number. While the activity exists, a receiver registered in onCreate and
 * unregistered in onDestroy shows a dialog with the text of incoming SMS from the configured reply
 * number. idBanco is shared between the spinner listener and the submit handler, and it is empty
 * whenever no bank is chosen.
 */
package quavinex.quavinex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class deposito extends AppCompatActivity {
    private BroadcastReceiver receiver;
    private String Clave;
    private TextView txfecha;
    private EditText txMonto, txNdeposito;
    private Spinner opciones;
    /**
     * Holds the code mapped to the selected spinner label. While it is empty, the submit handler
     * refuses to send and asks for a bank.
     */
    private String idBanco = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // ESCONDER TITULO APP
        setContentView(R.layout.activity_deposito);


        Button btnDeposito = findViewById(R.id.btnDeposito);
        ImageButton btnRegresardep = findViewById(R.id.btnRegresardep);
        txfecha = findViewById(R.id.txfecha);
        opciones = findViewById(R.id.sp01);

        AccountData accountData = new AccountData(this);
        // Read once, when the activity is created. A value changed while the screen is open
        // reaches the SMS only after the activity is recreated.
        Clave = accountData.getPassword();

        getSupportActionBar().hide();
        // Pre-fills today's date in dd/MM/yyyy, the same format the picker writes, so splitting on
        // "/" when submitting yields day, month and year.
        txfecha.setText(getCurrentTimeStamp());

        // LinkedHashMap keeps insertion order, so the keySet array lines up with spinner
        // positions. Position 0 is the placeholder, which maps to an empty code.
        final Map<String, String> bancos = new LinkedHashMap<>();
        bancos.put("Seleccione", "");
        bancos.put("Pichincha-2100084580", "1");
        bancos.put("Guayaquil-0040401199", "2");
        bancos.put("Ban Ecuador-4005697850", "4");
        bancos.put("Produbanco-02143013110", "3");
        bancos.put("Pac\u00edfico-7363605", "16");

        final String[] listaBancos = bancos.keySet().toArray(new String[]{});

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item,
                listaBancos
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        opciones.setAdapter(adapter);
        try {
            // The empty catch swallows any registration failure. The screen can then still send
            // deposits but shows no replies.
            IntentFilter filtro = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context, intent);
                }
            };
            registerReceiver(receiver, filtro);

        } catch (Exception ex) {
        }
        txfecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(txfecha);
            }
        });

        opciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                // Choosing the placeholder again clears idBanco, which blocks sending until a real
                // bank is chosen.
                if (position != 0) {
                    idBanco = bancos.get(listaBancos[position]);
                } else {
                    idBanco = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnDeposito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    txMonto = findViewById(R.id.txMonto);
                    txNdeposito = findViewById(R.id.txNdeposito);

                    String txt = txfecha.getText().toString();
                    String txtndeposito = txNdeposito.getText().toString();
                    String txtmonto = txMonto.getText().toString();
                    String PHONE_ENVIA = getResources().getString(R.string.PHONE_ENVIA);
                    String PARAMETRO_DEPOSITO = getResources().getString(R.string.PARAMETRO_DEPOSITO);
                    // A dd/MM/yyyy date splits into three parts, and concatenating them sends the
                    // date as ddMMyyyy with no separators.
                    String[] parts = txt.split("/");
                    // Fields go in a fixed order, separated by single spaces. For example, bank
                    // code 2, deposit 123 and amount 10.5 give "prefix password 2 123 10.5
                    // ddMMyyyy".
                    String StringSMS = PARAMETRO_DEPOSITO + " " + Clave + " " + idBanco + " " +
                            txtndeposito + " " + txtmonto + " " + parts[0] + parts[1] + parts[2];
                    // The checks are nested, so only the first failing one shows its toast: bank,
                    // then deposit number, then amount.
                    if (idBanco.length() != 0) {
                        if (!txtndeposito.equals("")) {
                            // Short-circuiting means parseFloat only runs on non-empty text.
                            // Non-numeric text throws and ends in the catch block's failure toast,
                            // while zero or a negative amount gets the amount prompt.
                            if (!txtmonto.equals("") && Float.parseFloat(txtmonto) > 0) {
                                if (!txt.equals("")) {
                                    Toast toast = Toast.makeText(getApplicationContext(), "Deposito, Realizado. \u00a1Espere Respuesta!", Toast.LENGTH_LONG);
                                    toast.show();
                                    // No sent or delivery intents are passed, so nothing reports
                                    // whether the message went out. The earlier toast only
                                    // confirms that the send was requested, and the reply arrives
                                    // through the SMS receiver.
                                    SmsManager smsManager = SmsManager.getDefault();
                                    smsManager.sendTextMessage(PHONE_ENVIA, null, StringSMS, null, null);
                                    // The form is reset after sending, but the date is kept for
                                    // the next deposit.
                                    txMonto.setText("");
                                    txNdeposito.setText("");
                                    opciones.setSelection(0);
                                    idBanco = "";
                                }
                            } else {
                                Toast toast = Toast.makeText(getApplicationContext(), "\u00a1Ingrese el monto a depositar!", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), "\u00a1Ingrese numero de deposito!", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "\u00a1Selecione el banco y numero de cuenta!", Toast.LENGTH_LONG);
                        toast.show();
                    }

                } catch (Exception ex) {
                    // Covers number parsing, the date split and sendTextMessage, including a
                    // refused SMS permission.
                    Toast toast = Toast.makeText(getApplicationContext(), "Fallo el envio!", Toast.LENGTH_LONG);
                    toast.show();
                    ex.printStackTrace();
                }
            }
        });


        btnRegresardep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes this screen and starts a new menu activity instead of returning to an
                // earlier instance.
                deposito.this.finish();
                Intent intent = new Intent(deposito.this, menu.class);
                startActivity(intent);
            }
        });


    }


    private void showDatePickerDialog(final TextView editText) {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker passes a zero-based month, so 1 is added. For example, day 7 with
                // month index 2 becomes "07/03/" followed by the year.
                final String selectedDate = twoDigits(day) + "/" + twoDigits(month + 1) + "/" + year;
                editText.setText(selectedDate);
            }
        });

        newFragment.show(getSupportFragmentManager(), "datePicker");
    }


    /**
     * Uses the device's default locale and time zone. A new formatter is built on each call, so no
     * SimpleDateFormat instance is shared between threads.
     */
    public static String getCurrentTimeStamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String currentTimeStamp = dateFormat.format(new Date()); // Find todays date

        return currentTimeStamp;
    }

    private String twoDigits(int n) {
        // Pads only values from 0 to 9. For example, 7 becomes "07" and 12 stays "12".
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }


    /**
     * One long SMS arrives as several PDUs, so their bodies are appended in order, and the dialog
     * opens only after the last PDU has been added. The sender is checked with contains, which
     * still matches when the originating address carries extra digits such as a country prefix.
     */
    private void processReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();        //---get the SMS message passed in---
        SmsMessage[] msgs = null;
        String msg_from = "";
        String msgBody = "";
        if (bundle != null) {
            //---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                msg_from = msgs[i].getOriginatingAddress();
                msgBody += msgs[i].getMessageBody().toString();
                if (i == msgs.length - 1 && msg_from.contains(this.getResources().getString(R.string.PHONE_RECIBE))) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setMessage("" + msgBody)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                    // The OK handler is empty, so the button only closes the dialog.
                    dialog.create().show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver stops getting SMS broadcasts
        // once the activity is gone.
        unregisterReceiver(receiver);
    }
}
