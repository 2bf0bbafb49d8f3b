/*
 * Replies reach the app only as broadcasts, so recibir builds the PDU by hand and drains the main
 * looper so receivers have run before the caller asserts. What the app sent is read back from the
 * shadow SmsManager. clave stores the key that outgoing messages carry, and dialogo reads the
 * latest dialog's text.
 */
package quavinex.quavinex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;

// La pasarela SMS de las pruebas: entrega respuestas como SMS_RECEIVED con un PDU GSM y lee lo enviado.
final class Sms {
    static final String RECIBE = "5550101";

    static void recibir(String texto) {
        recibir(RECIBE, texto);
    }

    static void recibir(String numero, String texto) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // sin SMSC
        pdu.write(0x04); // SMS-DELIVER
        // The length counts digits; digits go two per byte with each pair swapped and an F filling
        // an odd count, so 5550101 becomes 55 05 01 F1.
        pdu.write(numero.length());
        pdu.write(0x81);
        String digitos = numero.length() % 2 == 1 ? numero + "F" : numero;
        for (int i = 0; i < digitos.length(); i += 2)
            pdu.write(Character.digit(digitos.charAt(i + 1), 16) << 4 | Character.digit(digitos.charAt(i), 16));
        pdu.write(0x00); // PID
        pdu.write(0x00); // DCS 7 bits
        pdu.write(new byte[]{0x42, 0x10, 0x51, 0x01, 0x03, 0x00, 0x00}, 0, 7);
        // With 7-bit coding the length counts characters, and each char code is used as its
        // septet, so only characters whose GSM default code matches, such as letters, digits and
        // space, read back unchanged.
        pdu.write(texto.length());
        byte[] septetos = new byte[(texto.length() * 7 + 7) / 8];
        for (int i = 0; i < texto.length(); i++) {
            int bit = i * 7, c = texto.charAt(i);
            septetos[bit / 8] |= c << (bit % 8);
            // A character starting at bit offset 2 or more spills into the next byte; the second
            // character starts at bit 7, putting its low bit in byte 0 and six bits in byte 1.
            if (bit % 8 > 1)
                septetos[bit / 8 + 1] |= c >> (8 - bit % 8);
        }
        pdu.write(septetos, 0, septetos.length);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Texto del ultimo SMS enviado a PHONE_ENVIA, o null si no se envio ninguno.
    static String enviado() {
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        if (sms == null)
            return null;
        // A message to any other number fails the test instead of being returned.
        if (!sms.getDestinationAddress().equals("5550100"))
            throw new AssertionError("SMS a " + sms.getDestinationAddress());
        return sms.getText();
    }

    // Pulsa el boton y comprueba que no se envio ningun SMS.
    static void sinEnvio(View boton) {
        // Clearing first keeps an earlier step's SMS from counting as sent by this click.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        boton.performClick();
        if (enviado() != null)
            throw new AssertionError("Se envio " + enviado());
    }

    static void clave(String clave) {
        RuntimeEnvironment.getApplication().getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE)
                .edit().putString("clave", clave).commit();
    }

    static String dialogo() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }
}
