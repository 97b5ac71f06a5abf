/*
 * Adapts a SmartshellBt Bluetooth scanner to ScanFactoryImp; only initScan, setDeviceName,
 * openScan and closeScan act, and the other methods do nothing.
 */
package com.valtario.bluetooth.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.smartshell.bluetooth.SmartshellBt;

/***
 * 蓝牙扫码接口
 */
public class HuaWeiZBK implements ScanFactoryImp {

  private SmartshellBt smartshellbtobj;
  private String deviceName;
  private Context context;
    public HuaWeiZBK(Context context){
        this.context=context;
    }
  @Override
  public void openScan() {
	  // Needs initScan and setDeviceName first; smart-link is turned off before the job starts for
	  // the named device.
	  smartshellbtobj.SetSmartlink(false);
	  smartshellbtobj.DoJob(deviceName);
  }

    @Override
    public void closeScan() {
        smartshellbtobj.ExitJob();
    }

    @Override
    public void stopScan() {

    }

    @Override
    public void scan() {

    }

    @Override
    public void initScan() {
         // Creates the SmartshellBt only once, so repeated initScan calls from getScanDeivice
         // reuse it.
         if(smartshellbtobj ==null)
         {
             smartshellbtobj =new SmartshellBt(context);
	     }
    }

    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName=deviceName;
    }

    @Override
    public void setOutScanMode(int mode) {

    }

    @Override
    public void setActivity(Activity mActivity) {

    }

    @Override
    public void setHandler(Handler resultHandler) {

    }


}
