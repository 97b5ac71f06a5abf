/*
 * Drives a 1D barcode reader obtained from Barcode1D. initScan fetches the shared reader, openScan
 * opens it and scan reads one code, and the last two each run on an AsyncTask background thread.
 * Scan results go back to the caller through the Handler given to setHandler.
 */
package com.valtario.bluetooth.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.rscja.deviceapi.Barcode1D;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

/**
 * Description:
 * 成为C4000数据采集发送接口;
 */
public class ChengWeiC4000Device  implements ScanFactoryImp {
    private Activity mActivity;
    private Handler myHandler;
    /**
     * Static, so the reader is shared by all instances. openScan, scan and stopScan skip a reader
     * that initScan() could not obtain.
     */
    private   static Barcode1D  barcode1D;

    @Override
    public void setDeviceName(String deviceName) {

    }

    @Override
    public void setOutScanMode(int mode) {

    }

    @Override
    public void setActivity(Activity mActivity) {
        this.mActivity=mActivity;
    }

    @Override
    public void setHandler(Handler resultHandler) {
        this.myHandler=resultHandler;
    }

    @Override
    public void openScan() {
        // Each call starts a new task; without a reader from initScan, open is skipped and the
        // task returns false.
        new InitScan().execute();
    }

    @Override
    public void closeScan() {

    }

    @Override
    public void stopScan() {
        if (barcode1D != null) {
            barcode1D.close();
        }
    }

    @Override
    public void scan() {
        new Scanning().execute();
    }

    @Override
    public void initScan() {
        // A ConfigurationException leaves barcode1D null, and the next initScan tries again.
        if(barcode1D == null) {
            try {
                barcode1D = Barcode1D.getInstance();
            } catch (ConfigurationException e) {
                e.printStackTrace();
            }
        }


    }


    public   class InitScan extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (barcode1D == null) {
                return false;
            }
            return barcode1D.open();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
            }
        }
    }

    public   class Scanning extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (barcode1D == null) {
                return null;
            }
            // Returns null when there is no reader, which onPostExecute treats like an empty read.
            return barcode1D.scan();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the UI thread and needs setHandler first: an empty or null result sends what
            // 0, and a decoded code sends what 1 with the string as obj, e.g. "6901234567890".
            if (StringUtility.isEmpty(result)) {  // 扫描失败
                myHandler.sendEmptyMessage(0);
            } else { // 扫描成功
                myHandler.sendMessage(myHandler.obtainMessage(1,
                        result));
            }
        }
    }
}
