package com.rscja.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the C4000 handheld's 1D barcode reader (hardware). Codes to be read are given by a
 * test or the start through the static offer(code); each scan() on an open reader returns the
 * next one, or null when none is waiting (a failed scan).
 */
public class Barcode1D {
    private static final ConcurrentLinkedQueue<String> codes = new ConcurrentLinkedQueue<String>();
    private static Barcode1D instance;
    private volatile boolean opened;

    private Barcode1D() {
    }

    public static synchronized Barcode1D getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new Barcode1D();
        }
        return instance;
    }

    /**
     * Queues a code for the next scan.
     */
    public static void offer(String code) {
        codes.add(code);
    }

    public boolean open() {
        opened = true;
        return true;
    }

    public boolean close() {
        opened = false;
        return true;
    }

    public String scan() {
        return opened ? codes.poll() : null;
    }
}
