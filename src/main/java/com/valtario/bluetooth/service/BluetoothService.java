/*
 * Keeps one RFCOMM link to a Bluetooth device and reports state changes, received chunks, writes,
 * the connected device name and error text to the caller's Handler. connect() cancels any existing
 * threads and starts a ConnectThread. When its blocking connect succeeds, it calls connected(),
 * which hands the socket to a ConnectedThread that reads until the link fails. All state and
 * thread fields are guarded by this object's monitor, so both worker threads re-enter through
 * synchronized methods, and a failure on either one falls back to start(), state 1.
 */
package com.valtario.bluetooth.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valtario.common.util.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 蓝牙串口(SPP)连接服务，连接蓝牙打印机并向其写数据
 * 状态：0 无连接，1 空闲等待，2 连接中，3 已连接
 * 发给handler的消息：1 状态变化(arg1 新状态)，2 读到数据，3 写出数据，4 已连接设备名("device_name")，5 提示("toast")
 */
public class BluetoothService {
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord for every connection
     * attempt.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Read and written only under this object's monitor; write() checks it before every send.
     */
    private int mState;

    public BluetoothService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = 0;
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * 断开现有连接，进入等待连接状态
     */
    public synchronized void start() {
        cancelThreads();
        setState(1);
    }

    /**
     * 连接到设备
     */
    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // The ConnectThread may already be running, but its failure path calls the synchronized
        // start(), which waits for this monitor, so state 2 is posted before any fallback to 1.
        setState(2);
    }

    /**
     * Runs on the ConnectThread once its socket is connected; mConnectThread is cleared without
     * cancel(), since cancel() would close the very socket being handed over.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        Message msg = mHandler.obtainMessage(Constants.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(3);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(0);
    }

    /**
     * Not synchronized itself; every caller (start, connect, stop) already holds the monitor.
     * Closing a socket makes the worker's blocked connect() or read() throw, and because the field
     * is nulled before the monitor is released, the ConnectedThread then finds it is no longer
     * current and exits without a toast.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    public void write(byte[] out) {
        write(out, 0, out.length);
    }

    public void write(byte out) {
        write(new byte[]{out}, 0, 1);
    }

    /**
     * Takes the current thread under the monitor but writes outside it, so a slow socket write
     * does not hold up state changes. If the link drops in between, the write hits a closed stream
     * and only prints a stack trace.
     */
    public void write(byte[] out, int offset, int count) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != 3) return;
            r = mConnectedThread;
        }
        r.write(out, offset, count);
    }

    private void toast(String text) {
        Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        ConnectThread(BluetoothDevice device) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mmSocket = tmp;
        }

        public void run() {
            if (mAdapter != null) {
                mAdapter.cancelDiscovery();
            }
            try {
                mmSocket.connect();
            } catch (Exception e) {
                cancel();
                toast("无法连接设备");
                BluetoothService.this.start();
                return;
            }
            connected(mmSocket, mmDevice);
        }

        void cancel() {
            try {
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            try {
                mmInStream = socket.getInputStream();
                mmOutStream = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    int bytes = mmInStream.read(buffer);
                    if (bytes < 0) throw new IOException("closed");
                    // Copies exactly the bytes read because buffer is reused by the next read.
                    // Example: a 5-byte read posts a 5-element array with arg1 set to 5.
                    mHandler.obtainMessage(Constants.MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                } catch (Exception e) {
                    synchronized (BluetoothService.this) {
                        if (mConnectedThread == this) {
                            toast("设备连接已断开");
                            BluetoothService.this.start();
                        }
                    }
                    break;
                }
            }
        }

        void write(byte[] buffer, int offset, int count) {
            try {
                mmOutStream.write(buffer, offset, count);
                // Posts the whole buffer array, not only the offset..count slice that was written.
                mHandler.obtainMessage(Constants.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
