/*
 * Stand-in for the printer maker's SDK (com.smartdevicesdk.printer), which no registry serves.
 * A Bluetooth printer is a device and is not rebuilt: PrinterInit makes the one printer that pl()
 * returns and reports it connected to the state handler; write keeps every byte it is sent in
 * `impreso`, so a run can read back what was printed.
 */
package com.smartdevicesdk.printer;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;

public class PrintService {
    public static boolean isFUll = false;
    public static int imageWidth = 48;
    private static PrintService impresora;

    public final ByteArrayOutputStream impreso = new ByteArrayOutputStream();

    public static PrintService pl() {
        return impresora;
    }

    public static void PrinterInit(int puerto, Context context, Handler estado, Handler dispositivos) {
        impresora = new PrintService();
        estado.obtainMessage(1, 3, -1).sendToTarget(); // MESSAGE_STATE_CHANGE, conectado
    }

    public void write(byte[] datos) {
        impreso.write(datos, 0, datos.length);
    }
}
