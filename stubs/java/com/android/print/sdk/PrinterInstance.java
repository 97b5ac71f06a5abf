package com.android.print.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the label printer SDK's printer connection (a bluetooth label printer, which cannot be
 * reached here). openConnection "connects" to the device it was made for and tells the handler, as the
 * SDK does: 101 connected, 102 failed (no device). While connected, every byte sent with sendByteData
 * is kept in order (the printed labels); a test reads them with getSentData().
 */
public class PrinterInstance {
    private final BluetoothDevice device;
    private final Handler handler;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private boolean connected;

    public PrinterInstance(Context context, BluetoothDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
    }

    public synchronized boolean openConnection() {
        connected = device != null;
        handler.obtainMessage(connected ? 101 : 102).sendToTarget();
        return connected;
    }

    public synchronized void closeConnection() {
        connected = false;
    }

    public synchronized int sendByteData(byte[] data) {
        if (!connected || data == null) {
            return -1;
        }
        sent.write(data, 0, data.length);
        return data.length;
    }

    /**
     * Everything the printer was sent so far, in order.
     */
    public synchronized byte[] getSentData() {
        return sent.toByteArray();
    }
}
