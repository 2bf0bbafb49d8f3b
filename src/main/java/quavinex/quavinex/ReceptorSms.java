package quavinex.quavinex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

// Receptor de SMS de las pantallas: entrega el texto entero (todas sus partes) de cada SMS que llega de PHONE_RECIBE.
public abstract class ReceptorSms extends BroadcastReceiver {
    static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;
        String body = "";
        SmsMessage mensaje = null;
        for (Object pdu : (Object[]) extras.get("pdus")) {
            mensaje = SmsMessage.createFromPdu((byte[]) pdu);
            body += mensaje.getMessageBody();
        }
        if (mensaje.getOriginatingAddress().contains(context.getResources().getString(R.string.PHONE_RECIBE)))
            recibir(body);
    }

    abstract void recibir(String body);
}
