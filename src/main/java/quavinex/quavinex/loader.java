/*
 * Waits on a loading screen for the SMS reply to a login attempt. The launching activity passes
 * the user, password and remember flag in the Usuario, Clave and Check extras. onCreate registers
 * a receiver for incoming SMS, and each message whose sender contains the PHONE_RECIBE string is
 * shown in a dialog. A body containing OK first stores the password and flag through AccountData.
 * The dialog's button then opens menu after such a reply, or acceso otherwise, and closes this
 * screen.
 */
package quavinex.quavinex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;

public class loader extends AppCompatActivity {
    private String clave="";
    private String usuario;
    private boolean Check;
    /**
     * Set once an accepted reply arrives and never cleared, so any later dialog in the same
     * activity also leads to menu.
     */
    private boolean flag = false;
    private BroadcastReceiver receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);

        // Se recupero el usuario y la clave.
        Bundle extras = getIntent().getExtras();
        // The extras are read without a null check, so this screen must be started with them
        // present.
        usuario= extras.getString("Usuario");
        clave= extras.getString("Clave");
        Check= extras.getBoolean("Check");

        //No mostrar barra de menu.
        getSupportActionBar().hide();

        try {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

                 receiver = new BroadcastReceiver(){

                public void onReceive(Context context, Intent intent){
                    processReceive(context,intent);
                }
            };

            registerReceiver(receiver, filter);
        }
        catch (Exception ex){
        }
    }

    private void processReceive(Context context, Intent intent){

        Bundle extras = intent.getExtras();

        if(extras!=null){
            // Each pdus element is the raw PDU of one part of the received message, decoded one at
            // a time below.
            Object[] datos = (Object[])extras.get("pdus");

            for(int i=0;i<datos.length;i++){
                SmsMessage mensaje=SmsMessage.createFromPdu((byte[]) datos[i]);
                String numero=mensaje.getOriginatingAddress();
                String body= mensaje.getMessageBody().toString();

                // Substring match on the sender address, so an address with extra leading digits
                // still matches the configured number.
                if(numero.contains(getResources().getString(R.string.PHONE_RECIBE))){
                    if(body.contains("OK")){
                        flag=true;
                        if (flag==true){
                            // Saving happens before the dialog is built, so the password is stored
                            // even if the user never taps OK.
                            GuardarPreferencias();
                        }
                    }
                    AlertDialog.Builder dialog=new AlertDialog.Builder(context);
                    dialog.setMessage(""+body).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(flag==true){
                                Intent intent= new Intent(context, menu.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                            else{
                                Intent intent= new Intent(context, acceso.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                            // finish runs after either launch, so this loading screen does not
                            // stay behind the next one.
                            finish();
                        }
                    });
                    AlertDialog alert= dialog.create();
                    alert.show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so no SMS callback reaches a destroyed activity.
        unregisterReceiver(receiver);
    }

    /**
     * Persists the password and remember flag taken from the extras; only processReceive calls it,
     * after a reply containing OK.
     */
    private void GuardarPreferencias(){
        AccountData Ndata= new AccountData(this);
        Ndata.setPassword(clave);
        Ndata.setRecovery(Check);
    }
}
