package quavinex.quavinex;

import com.smartdevicesdk.printer.Device;

import java.util.List;

// Impresoras encontradas por Bluetooth (las agrega el handler de menu).
public class PrintSetting {
    public static List<Device> deviceList;
}
