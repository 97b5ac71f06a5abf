/*
 * Contract for a printer connection: pick a device, open from an Intent, expose the printer,
 * close.
 */
package com.valtario.bluetooth.sp200;

import android.content.Intent;

import com.android.print.sdk.PrinterInstance;

public interface IPrinterOpertion {
	public void open(Intent data);

	public void close();

	public PrinterInstance getPrinter();

	public void chooseDevice();
}
