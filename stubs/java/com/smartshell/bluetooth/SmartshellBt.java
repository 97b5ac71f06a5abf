package com.smartshell.bluetooth;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Smartshell bluetooth scanner SDK (hardware). DoJob "connects" to the named
 * scanner and broadcasts com.smartshell.device.ack with ack 1000; ExitJob broadcasts ack 1001.
 * Codes are given by a test or the start through the static offer(code): while a job runs each is
 * broadcast at once as action.broadcast.smartshell.data (extra smartshell_data), otherwise it
 * waits for the next DoJob.
 */
public class SmartshellBt {
    private static final List<String> pending = new ArrayList<String>();
    private static SmartshellBt running;

    private final Context context;
    private boolean smartlink;
    private String deviceName;

    public SmartshellBt(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void offer(String code) {
        if (running != null) {
            running.send(code);
        } else {
            pending.add(code);
        }
    }

    public void SetSmartlink(boolean smartlink) {
        this.smartlink = smartlink;
    }

    public void DoJob(String deviceName) {
        synchronized (SmartshellBt.class) {
            this.deviceName = deviceName;
            running = this;
            ack(1000);
            for (String code : pending) {
                send(code);
            }
            pending.clear();
        }
    }

    public void ExitJob() {
        synchronized (SmartshellBt.class) {
            if (running == this) {
                running = null;
                ack(1001);
            }
        }
    }

    private void ack(int ack) {
        context.sendBroadcast(new Intent("com.smartshell.device.ack").putExtra("ack", ack));
    }

    private void send(String code) {
        context.sendBroadcast(new Intent("action.broadcast.smartshell.data").putExtra("smartshell_data", code));
    }
}
