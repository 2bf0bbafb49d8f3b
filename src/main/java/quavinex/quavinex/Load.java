/*
 * Sends one caller-built SMS to the number in R.string.PHONE_ENVIA, then waits for replies from
 * any address containing R.string.PHONE_RECIBE and finishes with a result for the caller. CNS and
 * CNSERROR replies are handed back raw. PAGO and PAGOCNS fragments are collected in smsRecibidos,
 * saved through orm.agregarFilas and joined into the voucher text sb. A payment is confirmed only
 * when all fragments and the success SMS have both arrived, in either order, which response and
 * verificacionsms track. The timer timeout bounds the wait for the first fragment, and timeOut_C
 * bounds the gap between fragments.
 */
package quavinex.quavinex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Load extends AppCompatActivity
{
    private String msg;
    /**
     * Slot n-1 holds the values of fragment n, and null means that fragment has not arrived yet.
     * The array is created by the first valid fragment.
     */
    private String [] smsRecibidos;
    private int cantSMS = 0;
    private int smsReceive = 0;
    private CountDownTimer timeout;
    private CountDownTimer timeOut_C;
    private long idPago;
    private long idServicio;
    private ProgressDialog progress;
    private StringBuilder sb;
    /**
     * Set to 1 after the success SMS and to -1 after an SMS containing Error; otherwise it stays
     * 0.
     */
    private int response = 0;
    private mapeo orm;
    /**
     * Becomes true once all fragments are stored, so a success SMS that arrives later can confirm
     * the payment directly.
     */
    private boolean verificacionsms = false;
    private String referencia;
    private TextView temporizador;
    private String codigoUnico;
    private int requestCode;
    private BroadcastReceiver receiver;
    static final int QUERY_CODE = 1;
    static final int ENVIO_PAGO = 2;
    private String [] datos;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_load);
        getSupportActionBar().hide();
        Intent intent = getIntent();
        orm = new mapeo(this);

        requestCode=intent.getIntExtra("requestCode",0);
        temporizador = findViewById(R.id.temporizador);
        // Replies are matched on codigoUnico, which is field 2 of the outgoing message. A query
        // also needs field 3 as the service id and field 4 as the reference, or the split indexing
        // throws.
        if(requestCode==ENVIO_PAGO){
            idPago=intent.getLongExtra("idPago",0);
            msg=intent.getStringExtra("SMS");
            codigoUnico = msg.split(";")[2];
            datos=msg.split(";");
        }else if(requestCode==QUERY_CODE){
            msg=intent.getStringExtra("SMS");
            referencia=msg.split(";")[4];
            idServicio=Integer.parseInt(msg.split(";")[3]);
            codigoUnico = msg.split(";")[2];
        }

        // If either permission is missing, the SMS is sent from onRequestPermissionsResult instead
        // of below.
        if(ContextCompat.checkSelfPermission(Load.this,Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(Load.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED ) {
            ActivityCompat.requestPermissions(Load.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS}, 1);
        }

        try
        {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    processReceive(context,intent);
                }
            };//BroadcastReceiver
            registerReceiver(receiver, filter);
        } catch (Exception e){}

        if(ContextCompat.checkSelfPermission(Load.this,Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(Load.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED )
            SmsManager.getDefault().sendTextMessage(getResources().getString(R.string.PHONE_ENVIA),null,msg,null,null);

        // Sets an overall limit of 100 s in 1 s ticks. The first valid fragment cancels it;
        // otherwise the caller gets RESULT_CANCELED with Response Timeout.
        timeout = new CountDownTimer(100000, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                temporizador.setText(""+millisUntilFinished / 1000);
            }
            public void onFinish()
            {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("Response","Timeout");
                returnIntent.putExtra("CodigoUnico",codigoUnico);
                setResult(RESULT_CANCELED,returnIntent);
                finish();
            }
        }.start();

        // Not started here. crearVoucher starts it and restarts it on each valid fragment, so it
        // fires only after 60 s without a fragment, then closes the dialog and requests the
        // missing fragments.
        timeOut_C =new CountDownTimer(60000, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                temporizador.setText(""+millisUntilFinished / 1000);
            }

            public void onFinish()
            {
                progress.cancel();
                validacion();
            }
        };

    }//onCreate

    // El SMS sale cuando el usuario concede el permiso de envio
    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        // Sends the SMS once SEND_SMS is granted, whatever the answer for the other permission.
        if(ContextCompat.checkSelfPermission(Load.this,Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_DENIED)
            SmsManager.getDefault().sendTextMessage(getResources().getString(R.string.PHONE_ENVIA),null,msg,null,null);
    }

    private void processReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;


        // Each PDU in the broadcast is parsed and handled on its own, with its own body.
        if (bundle != null)
        {
            // Retrieve the SMS Messages received
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            // For every SMS message received
            for (int i=0; i < msgs.length; i++)
            {
                // Convert Object array
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                // Sender's phone number
                String phone =msgs[i].getOriginatingAddress();
                // Fetch the text message
                String msgBody = msgs[i].getMessageBody().toString();


                // The check uses contains, so any address that includes the configured number
                // matches, for example one with a country prefix.
                if(phone.contains(getResources().getString(R.string.PHONE_RECIBE)))
                {
                    // Confirms at once only if all fragments are already stored. Otherwise
                    // crearVoucher confirms after the last fragment arrives.
                    if(msgBody.contains("ha sido realizado de forma exitosa"))
                    {
                        response = 1;
                        if(verificacionsms)
                            VerificacionOK();
                    }//SMS de Confirmacion de Pago
                    else if(msgBody.contains("Error")){
                        // Marks the payment with 2 and sets response to -1, which blocks
                        // confirmation and caps progress at 98. Nothing finishes the screen here.
                        response = -1;
                        orm.actualizarPago(idPago,2);


                    }//SMS de Error
                    else
                    {
                        String [] datosRecibidos = msgBody.split(";");
                        // Data replies need six or more fields, with codigoUnico in field 1. A
                        // reply carrying a different code opens acceso instead.
                        if(datosRecibidos.length >=6)
                        {
                            if(datosRecibidos[1].equals(codigoUnico)) {
                                // CNS and CNSERROR both finish with RESULT_OK and the raw body, so
                                // the caller tells them apart by the tag.
                                switch (datosRecibidos[0]) {
                                    case "PAGOCNS":
                                        crearVoucher(msgBody);
                                        break;
                                    case "CNS":
                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra("Response", msgBody);
                                        returnIntent.putExtra("CodigoUnico", datosRecibidos[1]);
                                        setResult(RESULT_OK, returnIntent);
                                        finish();
                                        break;
                                    case "CNSERROR":
                                        returnIntent = new Intent();
                                        returnIntent.putExtra("Response", msgBody);
                                        returnIntent.putExtra("CodigoUnico", datosRecibidos[1]);
                                        setResult(RESULT_OK, returnIntent);
                                        finish();
                                        break;
                                    case "PAGO":
                                        crearVoucher(msgBody);
                                        break;
                                }

                            }
                            else
                                startActivity(new Intent(this,acceso.class));
                        }
                    }
                }

            }
        }
    }//processRecieve



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both timers so their onFinish cannot run after the activity is gone.
        timeout.cancel();
        timeOut_C.cancel();
         try {
            unregisterReceiver(receiver);
        } catch (Exception e) {}
    }


    //Metodo que confirma el pago y devuelve el resultado
    private void VerificacionOK()
    {

        // Requires sb, which exists only after all fragments are stored, and both callers make
        // sure of this. Writes 1 through orm.actualizarPago before returning the voucher text.
        orm.actualizarPago(idPago, 1);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Response", sb.toString());
        returnIntent.putExtra("CodigoUnico", codigoUnico);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
    private void validacion()
    {
        // Requests each missing fragment with a PAGOCNS SMS built from fields 1, 5 and 6 of msg
        // plus the 1-based number j+1, so an empty slot 2 asks for fragment 3. msg needs seven
        // fields.
        for (int j = 0; j < smsRecibidos.length; j++)
        {
            if(smsRecibidos[j]==null)
            {

                String[] split = msg.split(";");

                String mensaje = "PAGOCNS" +";" + split[1] + ";"+ split[5] + ";" + 1+ ";"+ (j+1)+";" + split[6];
                SmsManager.getDefault().sendTextMessage(getResources().getString(R.string.PHONE_ENVIA), null, mensaje, null, null);
                timeOut_C.start();
            }
        }
    }//validacion

    //Retornamos la Fecha
    static public String getCurrentTime() {
        // Formats today as dd/MM/yyyy in the default time zone, the same shape ConsultarPagos
        // builds from its picker.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    // Muestra el dialogo de progreso de la descarga
    public void descargar()
    {
        progress = new ProgressDialog(this);
        progress.setMessage("Descargando ...");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgress(0);
        progress.setCancelable(false);
        progress.show();

    }//Progress Dialog

    /**
     * In a fragment, field 3 holds the total count, field 4 the 1-based fragment number, and the
     * fields from 5 on hold the values.
     */
    void crearVoucher(String sms){

        String[] datos = sms.split(";");

        //Compartimos El valor de la Cantidad de SMS que se van a recibir
        if(cantSMS==0)
        {
            // The first fragment with a positive count sets cantSMS, stops the 100 s timer, and
            // starts the gap timer and the dialog. A bad count drops that fragment and waits for
            // the next one.
            int cantidad;
            try
            {
                cantidad = Integer.parseInt(datos[3].trim());
            }
            catch (NumberFormatException e)
            {
                return;
            }
            if(cantidad <= 0)
                return;
            timeout.cancel();
            cantSMS = cantidad;
            timeOut_C.start();
            descargar();
            smsReceive=0;
            smsRecibidos = new String[cantSMS];

        }

        // Posicion de nuestro Array donde Guardaremos la Fila
        int posicion;
        try
        {
            // Fragment numbers that are out of range or not numeric are dropped before the gap
            // timer is restarted.
            posicion = Integer.parseInt(datos[4].trim())- 1;
        }
        catch (NumberFormatException e)
        {
            return;
        }
        if(posicion < 0 || posicion >= smsRecibidos.length)
            return;

        timeOut_C.cancel();

        timeOut_C.start();

        //VALIDACION Determinamos si OPERAMOS o NO el SMS
        if(smsRecibidos[posicion]==null)
        {
            ++smsReceive;

            // The scale is 99 plus response. With 4 fragments and no status SMS yet, 2 received
            // gives 198/4 = 49, and after the success SMS the last step reaches 100.
            int porProgress =((99+response)*smsReceive) / cantSMS;
            progress.setProgress(porProgress);

            String impresion ="";
            // Each value is trimmed and followed by ';', so ' a ; b' becomes 'a;b;'.
            for(int ii = 5; ii < datos.length ; ii++ )
            {
                impresion+=datos[ii].trim()+";";
            }
            smsRecibidos[posicion] = impresion;
        }

        // verificacionsms stops the save from running again when a duplicate fragment arrives
        // after completion.
        if(smsReceive==cantSMS && !verificacionsms)
        {

            timeOut_C.cancel();

            sb = new StringBuilder();

            for (int j = 0; j < smsRecibidos.length; j++)
            {

                // Each row is saved with its 0-based index j. ConsultarPagos reads these rows back
                // and splits them on ';'.
                orm.agregarFilas(idPago,smsRecibidos.length,j, smsRecibidos[j]);

                String[] arrayString = smsRecibidos[j].split(";");



                for(int k=0; k< arrayString.length; k++){

                    sb.append(arrayString[k] + "\n");

                }
            }
            verificacionsms = true;
            // If the success SMS has not arrived yet, processReceive confirms later, since
            // verificacionsms is now true.
            if(response == 1)
            {
                VerificacionOK();
            }

        }

    }//Crear Voucher

}
