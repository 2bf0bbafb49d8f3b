/* Stand-in for the printer maker's SDK (see PrintService): a printer found over Bluetooth. */
package com.smartdevicesdk.printer;

public class Device {
    public String deviceAddress;
}
