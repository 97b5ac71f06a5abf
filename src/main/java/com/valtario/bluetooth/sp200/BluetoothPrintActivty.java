/*
 * Connects to a Bluetooth printer through IPrinterOpertion and keeps the result in static fields,
 * so other screens can print with the static sendMsg2Printer. On creation it either asks for a
 * device or reopens the last known address. Connection progress arrives as Handler messages, which
 * store the printer in mPrinter and report a state to an optional ConnectionStateListener.
 * sendMsg2Printer chooses between a raw byte sequence and text label commands from the printer
 * name and the sp200 preference, and onDestroy closes the connection and clears mPrinter.
 */
package com.valtario.bluetooth.sp200;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.print.sdk.PrinterInstance;
import com.valtario.bluetooth.ui.BluetoothDeviceListActivity;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

public class BluetoothPrintActivty extends BaseActivity {
    // Name of the connected device
    public static String mConnectedDeviceName = "";
    /**
     * Read by onCreate: when both name and address are non-empty the activity reconnects instead
     * of asking for a device.
     */
    public static String mConnectedDeviceAddress = "";

    private IPrinterOpertion myOpertion;
    public static final int CONNECT_DEVICE = 1;
    public static final int ENABLE_BT = 2;
    /**
     * Loaded once from the same passwordFile preferences that MyApplication reads the API address
     * from; sendMsg2Printer reads its sp200 flag.
     */
    protected static SharedPreferences sp;
    private int initCount = 0;

    public static PrinterInstance mPrinter;
    public int width;
    public int height;

    /**
     * Maps connection codes to listener states: 101 (connected) becomes 3 and stores the printer,
     * 104 (connecting) becomes 2, and 102 (failed) becomes 0; other codes are ignored.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101: // 已连接
                    Utils.makeEventToast(getApplicationContext(),
                            getString(R.string.title_connected_to), false);
                    mPrinter = myOpertion.getPrinter();
                    if(stateListener !=null)
                        stateListener.state(3);
                    break;
                case 104: // 连接中
                    Utils.makeEventToast(getApplicationContext(),
                            getString(R.string.title_connecting), false);
                    if(stateListener !=null)
                        stateListener.state(2);
                    break;

                case 102: // 连接失败
                    if (initCount > 0) {
                        initCount++;
                        Utils.makeEventToast(getApplicationContext(),
                                getString(R.string.title_not_connected), false);
                    }
                    if(stateListener !=null)
                        stateListener.state(0);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sp == null)
            sp = getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS);
        myOpertion = new BluetoothOperation(BluetoothPrintActivty.this, mHandler);
        if (TextUtils.isEmpty(mConnectedDeviceName)
                || TextUtils.isEmpty(mConnectedDeviceAddress)) {
            myOpertion.chooseDevice();
        } else {
            Intent data = new Intent();
            data.putExtra(BluetoothDeviceListNewActivity.EXTRA_DEVICE_ADDRESS,
                    mConnectedDeviceAddress);
            // Uses the same extras as a device-list result, with re-pairing off, so open()
            // reconnects to the remembered address.
            data.putExtra(BluetoothDeviceListNewActivity.EXTRA_RE_PAIR, false);
            myOpertion.open(data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bluetooth_menu3, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.print:
                Intent serverIntent = new Intent(BluetoothPrintActivty.this,
                        BluetoothDeviceListActivity.class);
                serverIntent.putExtra("device_name", "device_address_print");
                startActivityForResult(serverIntent, CONNECT_DEVICE);
                return true;

        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case CONNECT_DEVICE:
                if (resultCode == RESULT_OK) {
                    // open() runs on a new thread so connection work stays off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            myOpertion.open(data);
                        }
                    }).start();
                }
                break;

            case ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    myOpertion.chooseDevice();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Toast.makeText(BluetoothPrintActivty.this, "蓝牙不可用",
                            Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the static mPrinter is null, so sendMsg2Printer ends in its failure toast
        // until a new connection arrives.
        myOpertion.close();
        myOpertion = null;
        mPrinter = null;

    }

    public static void sendMsg2Printer(Context context, String name, String barcodeStr) {
        try {
            // The byte path is used when the sp200 flag is set or the name is not SP200/SP300, and
            // text commands otherwise. For example, the name "SP300-A" with the flag false prints
            // via text commands, while an empty name uses bytes.
            if(sp.getBoolean("sp200",false) || !isSP200Printer(mConnectedDeviceName)) {
                byte[] start1d = {0x1b, 0x66, 0x01, 0x01};
                mPrinter.sendByteData(start1d);

                byte[] print1d = {0x1b, 0x55, 0x01};
                mPrinter.sendByteData(print1d);
                // in Chinese mode, must convert to GB2312 and then print
                byte[] nameText = name.getBytes("GB2312");
                mPrinter.sendByteData(nameText);
                // new line
                byte[] datalf = new byte[]{0x0a};
                mPrinter.sendByteData(datalf);
                // print category 1D barcode
                byte[] dataLen = new byte[]{(byte) barcodeStr.length()};
                byte[] barHeader = {0x1e, 0x42, 0x34, 0x50, 0x32, 0x30};
                byte[] strB = barcodeStr.getBytes("GB2312");
                mPrinter.sendByteData(barHeader);
                mPrinter.sendByteData(dataLen);
                mPrinter.sendByteData(strB);
                mPrinter.sendByteData(datalf);

                // print human readable text for the barcode
                mPrinter.sendByteData(dataLen);
                mPrinter.sendByteData(strB);
                mPrinter.sendByteData(datalf);

                // The 2-second pause runs on the caller's thread, so callers wait before this
                // method returns.
                Thread.sleep(2000);
            }else{
                // The text commands lay out a 48mm by 25mm label with no gap, draw a code 128
                // barcode of barcodeStr with the name below it, then print one copy.
                sendcommand("SIZE 48mm,25mm\n");
                sendcommand("GAP 0,0\n");
                sendcommand("DIRECTION 1\n");
                sendcommand("CLS\n");
                sendcommand("BARCODE 30,10,\"128\",100,2,0,2,2,\""+barcodeStr+"\"\n");
                sendcommand("TEXT 35,120,\"2\",0,1,1,\""+name+"\"\n");
                sendcommand("PRINT 1,1\n");
                Thread.sleep(2000);
            }
        } catch (final Exception e1) {
            Utils.makeEventToast(context, "打印失败,请重新连接打印机.", false);
            e1.printStackTrace();
        }
    }
    /***
     * 条形码打印机专用
     * @param content
     */
    public static void sendcommand(String content) {
        try {
            // Text commands go out as GBK bytes; an encoding or send failure is only printed, so
            // the caller does not learn of it.
            byte[] data = content.getBytes("GBK");
            mPrinter.sendByteData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ConnectionStateListener stateListener;

    public void setConnectionStateListener(ConnectionStateListener c) {
        stateListener = c;
    }

    public interface ConnectionStateListener {

        void state(int state);
    }
    /**
     * This is a case-insensitive prefix check, e.g. "sp200xyz" is true and "XP200" is false; a
     * null name would throw.
     */
    public static boolean isSP200Printer(String name){
        String upperName = name.toUpperCase();
        return upperName.startsWith("SP200") || upperName.startsWith("SP300");
    }
}
