/*
 * Main screen after login. It restores the saved password and remember flag from AccountData and
 * loads the service catalog through mapeo. Each button either sends an SMS query to the
 * PHONE_ENVIA number or opens another activity. An SMS receiver, registered in onCreate and
 * removed in onDestroy, shows replies from the PHONE_RECIBE number whose first word is Saldo. The
 * payment screens first call verificacionPrint, which turns on Bluetooth and starts PrintService
 * when none is running. It passes the two handlers built here: the static PrintTest.mhandler for
 * printer state and read messages, and handler for discovered devices kept in
 * PrintSetting.deviceList.
 */
package quavinex.quavinex;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.smartdevicesdk.printer.Device;
import com.smartdevicesdk.printer.PrintService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class menu extends AppCompatActivity {

    private Button Salir, Saldo, Movimiento, Recarga, Deposito,CamClave;
    private  CheckBox Estado;
    private  String Clave;
    private boolean Check;
    private BluetoothAdapter bAdapter;
    private mapeo orm;
    /**
     * Raw list of GeneralSpinner id and name pairs, one per service, filled in onCreate in the
     * order obtenerServicios returns.
     */
    private LinkedList servicios;

    private List<CatalogoServicios> listaServicios;
    private Button btnConsultaPagos;
    private Button btnServicios;
    private Button Paquetes;
    private BroadcastReceiver receiver;

    /**
     * Values of msg.what that PrintTest.mhandler switches on.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    /**
     * Receives discovered printer devices from PrintService; a message with what 1 carries a
     * Device in obj.
     */
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Referenciando la vista - Controles
        Salir = findViewById(R.id.btnSalir);
        Saldo = findViewById(R.id.btnSaldo);
        Movimiento=findViewById(R.id.btnMovimientos);
        Recarga=findViewById(R.id.btnRecargas);
        Deposito=findViewById(R.id.btnDepositos);
        CamClave=findViewById(R.id.btnNvaClave);
        Estado=findViewById(R.id.chrecordar);
        Paquetes = findViewById(R.id.btnPaquetes);
        // Preferencias.
        AccountData adata= new AccountData(this);
        // Clave is read once here and later appended to the movements SMS.
        Clave= adata.getPassword();
        Check= adata.isRecovery();
        orm = new mapeo(this);

        servicios =new LinkedList();
        // obtenerServicios returns an empty list when the table has no rows, so the loop then adds
        // nothing.
        listaServicios= orm.obtenerServicios();
        for(int i=0;i<listaServicios.size();i++){
            CatalogoServicios serv = listaServicios.get(i);
            servicios.add(new GeneralSpinner(serv.getI_IdServicios(),serv.getS_NameServicios()));
        }

        // The box is checked before its listener is attached further down, so restoring the saved
        // state does not call setRecovery again.
        if(Check==true){
            Estado.setChecked(Check);
        }

        //No mostrar barra de menu.
        getSupportActionBar().hide();

        try {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

            receiver = new BroadcastReceiver(){

                public void onReceive(Context context, Intent intent){
                    processReceive(context,intent);
                }
            };

            // Registered on this activity, so replies are shown only while this screen exists.
            registerReceiver(receiver, filter);
        }
        catch (Exception ex){
        }

        Salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // finish closes this screen, then the home intent takes the user to the launcher
                // instead of back to an earlier activity.
                finish();

                Intent intent = new Intent(Intent.ACTION_MAIN);

                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        Saldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String PHONE_NO= getResources().getString(R.string.PHONE_ENVIA);
                SmsManager sms= SmsManager.getDefault();
                // The balance comes back later as an incoming SMS and is shown by processReceive,
                // not returned here.
                sms.sendTextMessage(PHONE_NO,null,"SALDO",null,null);
                Toast.makeText(getApplicationContext(),"Consulta Enviada. ¡Espere Respuesta!",Toast.LENGTH_LONG).show();
            }
        });

        Paquetes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // A failure to start paquetes is shown as a toast and logged instead of
                    // crashing the menu.
                    Intent intent = new Intent(menu.this, paquetes.class);
                    startActivity(intent);
                }
                catch(Exception e) {
                    Toast.makeText(getApplicationContext(), "Fallo el envio!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        Deposito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(menu.this,deposito.class);
                startActivity(intent);
            }
        });

        CamClave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(menu.this,cambioclave.class);
                startActivity(intent);
            }
        });

        Movimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String PHONE_NO= getResources().getString(R.string.PHONE_ENVIA);
                // Body is the PARAMETRO_CONMOVIMIENTO text, one space, then the stored password.
                String DATOS_SMS= getResources().getString(R.string.PARAMETRO_CONMOVIMIENTO)+ " " + Clave;
                SmsManager sms= SmsManager.getDefault();
                sms.sendTextMessage(PHONE_NO,null,DATOS_SMS,null,null);
                Toast.makeText(getApplicationContext(),"Consulta Enviada. ¡Espere Respuesta!",Toast.LENGTH_LONG).show();

                // movimientos opens right after the SMS is sent, so the reply is awaited on that
                // screen.
                Intent intent=new Intent(menu.this,movimientos.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Each toggle writes the new value straight to AccountData and mirrors it in Check.
        Estado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true)    {
                    adata.setRecovery(true);
                    Check= true;
                }
                else{
                    adata.setRecovery(false);
                    Check= false;
                }
            }
        });

        Recarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(menu.this,recargas.class);
                startActivity(intent);
            }
        });

        //ESTOS SON LOS BOTONES PARA LA ACTIVIDAD DE REDCARGAS Y CONSULTA DE PAGOS
        btnConsultaPagos = findViewById(R.id.btnConsultaPagos);
        btnServicios = findViewById(R.id.btnServicios);

        btnConsultaPagos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called before launching, so Bluetooth and the print service are started before
                // the payments screen opens.
                verificacionPrint();
                Intent intent=new Intent(menu.this,ConsultarPagos.class);
                startActivity(intent);
            }
        });

        btnServicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same printer setup as for the payments query, run before the services screen
                // opens.
                verificacionPrint();
                Intent intent=new Intent(menu.this,servicios.class);
                startActivity(intent);
            }
        });

        // Handler de estado y lectura de la impresora
        PrintTest.mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.v("HANDLER_H",""+msg);
                // what selects the kind of message from the MESSAGE_ constants. On a state change,
                // arg1 gives the connection state, as the per-case notes say.
                switch (msg.what) {
                    case MESSAGE_STATE_CHANGE:

                        switch (msg.arg1) {
                            case 3: // conectado
                                PrintTest.ShowMsg(getResources().getString(R.string.str_succonnect));
                                break;
                            case 2: // conectando
                                PrintTest.ShowMsg(getResources().getString(R.string.str_connecting));
                                break;
                            case 6:
                                // State 6 sends a fixed two-byte command to the printer instead of
                                // showing a message.
                                PrintService.pl().write(new byte[]{0x1b, 0x2B});
                                break;
                            case 5: // fallo la conexion
                                PrintTest.ShowMsg(getResources().getString(R.string.str_faileconnect));
                                break;
                            case 4: // conexion perdida
                                PrintTest.ShowMsg(getResources().getString(R.string.str_lose));
                                break;
                        }
                        break;
                    case MESSAGE_WRITE:

                        break;
                    case MESSAGE_DEVICE_NAME:
                        break;

                    case MESSAGE_READ:
                        byte[] readBuf = (byte[]) msg.obj;

                        // The first byte of a read is compared with fixed status codes. Only 0x13
                        // and 0x11 change PrintService.isFUll; the others just show a status text.
                        if (readBuf[0] == 0x13) {
                            PrintService.isFUll = true;
                            PrintTest.ShowMsg(getResources().getString(R.string.str_printer_state) + ":" + getResources().getString(R.string.str_printer_bufferfull));
                        } else if (readBuf[0] == 0x11) {
                            PrintService.isFUll = false;
                            PrintTest.ShowMsg(getResources().getString(R.string.str_printer_state) + ":" + getResources().getString(R.string.str_printer_buffernull));
                        } else if (readBuf[0] == 0x08) {
                            PrintTest.ShowMsg(getResources().getString(R.string.str_printer_state) + ":" + getResources().getString(R.string.str_printer_nopaper));
                        } else if (readBuf[0] == 0x01) {
                            PrintTest.ShowMsg(getResources().getString(R.string.str_printer_state) + ":" + getResources().getString(R.string.str_printer_printing));
                        } else if (readBuf[0] == 0x04) {
                            PrintTest.ShowMsg(getResources().getString(R.string.str_printer_state) + ":" + getResources().getString(R.string.str_printer_hightemperature));
                        } else if (readBuf[0] == 0x02) {
                            PrintTest.ShowMsg(getResources().getString(R.string.str_printer_state) + ":" + getResources().getString(R.string.str_printer_lowpower));
                        } else {
                            // Any other first byte turns the first arg1 bytes into text, for
                            // example a reply naming the paper size.
                            String readMessage = new String(readBuf, 0, msg.arg1);


                            // 800 is tested before 580, so a reply containing both sets the width
                            // to 72.
                            if (readMessage.contains("800")) // 80mm paper
                            {
                                PrintService.imageWidth = 72;
                                PrintTest.ShowMsg("80mm");
                            } else if (readMessage.contains("580")) // 58mm paper
                            {
                                PrintService.imageWidth = 48;
                                PrintTest.ShowMsg("58mm");
                            } else
                                PrintTest.ShowMsg(readMessage);
                        }
                        break;
                }
                // super runs after the switch for every kind of message, including unmatched ones.
                super.handleMessage(msg);
            }
        };

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Device curDevice = (Device) msg.obj;
                        if (curDevice != null) {
                            // The shared list is created on the first discovered device.
                            if (PrintSetting.deviceList == null) {
                                PrintSetting.deviceList = new ArrayList<Device>();
                            }
                            // A device whose deviceAddress is already listed is skipped, so a
                            // printer found repeatedly is added once.
                            if (!checkData(PrintSetting.deviceList, curDevice)) {
                                PrintSetting.deviceList.add(curDevice);
                            }
                        }
                        break;
                }
            }
        };
    }//fin_onCreate()

    /**
     * Turns Bluetooth on when the phone has an adapter, then starts PrintService only when pl() is
     * null, so repeated calls reuse the running service.
     */
    private void verificacionPrint(){


        bAdapter = BluetoothAdapter.getDefaultAdapter();

        if(bAdapter != null){
            // A null adapter means the device has no Bluetooth, and this step is skipped.
            bAdapter.enable();
        }

        Log.v("iniciando",""+PrintService.pl());

        if(PrintService.pl() == null) {
            // Mode 0, this activity and both handlers are passed, so state, read and device
            // messages reach the handlers built in onCreate.
            PrintService.PrinterInit(0, this, PrintTest.mhandler, handler);
        }
    }

    /**
     * Starts the printer if needed, then opens PrintTest with a fixed sample text in the message
     * extra.
     */
    private void prueba(){
        if(PrintService.pl() == null)
            PrintService.PrinterInit(0,this,PrintTest.mhandler,handler);
        Intent intent = new Intent(this,PrintTest.class);
        intent.putExtra("message"," HOLA \n Mundo! \n 5.000$ ");
        startActivity(intent);
    }

    /**
     * Linear scan comparing deviceAddress strings: it returns true on the first equal address and
     * false for an empty list.
     */
    private boolean checkData(List<Device> curD, Device currDevice) {
        boolean isSame = false;
        for (Device d : curD) {
            if (d.deviceAddress.equals(currDevice.deviceAddress)) {
                isSame = true;
                break;
            }
        }
        return isSame;
    }

    private void processReceive(Context context, Intent intent){

        Bundle extras = intent.getExtras();

        if(extras!=null){
            Object[] datos = (Object[])extras.get("pdus");
            String [] contenido;
            for(int i=0;i<datos.length;i++){
                SmsMessage mensaje=SmsMessage.createFromPdu((byte[]) datos[i]);
                String numero=mensaje.getOriginatingAddress();
                String body= mensaje.getMessageBody().toString();

                // Same substring check on the sender as in loader, so only the configured number
                // is handled.
                if(numero.contains(getResources().getString(R.string.PHONE_RECIBE))){
                    Log.v("OTRO_1->",body);
                    // The body is split on single spaces. Saldo 1500 gives Saldo as the first word
                    // and is shown, while SALDO 1500 is not, since equals is case-sensitive.
                    contenido = body.split(" ");
                    if(contenido[0].equals("Saldo")){
                        AlertDialog.Builder dialog=new AlertDialog.Builder(context);
                        // The OK button only dismisses the dialog.
                        dialog.setMessage(""+body).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog alert= dialog.create();
                        alert.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(receiver);
    }


}
