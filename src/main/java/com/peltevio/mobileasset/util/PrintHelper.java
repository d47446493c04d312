/*
 * Drives one Zebra label printer over Bluetooth by MAC address or over TCP by IP and port.
 * makePrinterReady connects on a worker thread and obtains a ZPL printer; startPrinting then
 * writes each text on another worker thread and disconnects, so every print job needs a fresh
 * makePrinterReady. Progress goes to a PrinterListener through notifyPriterListener, which posts
 * each event to the Handler created in the constructor, so callbacks run on the constructing
 * thread. The connection, printer and printerReady fields are shared between these threads.
 */
package com.peltevio.mobileasset.util;

import android.os.Handler;
import android.os.Looper;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;

public class PrintHelper {

	private static final String TAG = PrintHelper.class.getSimpleName();
	
	/**
	 * Internal event ids 1 to 8, used only to choose the listener callback.
	 */
	private static final int EVENT_CONNECT = 1;
	private static final int EVENT_CONNECTED = EVENT_CONNECT + 1;
	private static final int EVENT_ERROR = EVENT_CONNECT + 2;
	private static final int EVENT_DISCONNECT = EVENT_CONNECT + 3;
	private static final int EVENT_DISCONNECTED = EVENT_CONNECT + 4;
	private static final int EVENT_PRINTER_LANGUAGE_DETERMINED = EVENT_CONNECT + 5;
	private static final int EVENT_PRINTER_READY = EVENT_CONNECT + 6;
	private static final int EVENT_PRINTING_COMPLETED = EVENT_CONNECT + 7;
	
	/**
	 * Error codes 1 to 3 passed to onError; ERROR_CONNECT is also reported when a print write
	 * fails.
	 */
	public static final int ERROR_CONNECT = 1;
	public static final int ERROR_DISCONNECT = ERROR_CONNECT + 1;
	public static final int ERROR_UNKNOWN_PRINTER_LANGUAGE = ERROR_CONNECT + 2;
	
	private String macAddress;
	private String ipAddress;
	private String portNumber;
	private boolean bluetoothSelected;
	
	private Connection printerConnection;
	private ZebraPrinter printer;
	
	private PrinterListener printerListener;
	private Handler handler;
	private boolean printerReady;
	
	public interface PrinterListener {
		void onConnect();
		void onConnected();
		void onError(int errorCode);
		void onDisconnect();
		void onDisconnected();
		void onCancelled();
		void onPrinterLanguageDetermined(PrinterLanguage printerLanguage);
		void onPrinterReady();
		void onPrintingCompleted();
	}
	
	public PrintHelper(String macAddress) {
		this.macAddress = macAddress;
		bluetoothSelected = true;
		// new Handler() binds to the calling thread's Looper, so construct this on a thread that
		// has one, such as the main thread.
		handler = new Handler();
	}
	
	public PrintHelper(String ipAddress, String portNumber) {
		this.ipAddress = ipAddress;
		this.portNumber = portNumber;
		bluetoothSelected = false;
		handler = new Handler();
	}
	
	public ZebraPrinter connect() {
		
		notifyPriterListener(EVENT_CONNECT);
		
		printerConnection = null;
		if (bluetoothSelected) {
			printerConnection = new BluetoothConnection(macAddress);
		} else {
			int port = 0;
			try {
				port = Integer.parseInt(portNumber);
			} catch (NumberFormatException e) {
				Logger.w(TAG, "Not able to create connection", e);
				// Returns after onConnect was already posted; no error event follows, only this
				// log warning.
				return null;
			}

			printerConnection = new TcpConnection(ipAddress, port);
		}

		// Open the connection - physical connection is established here.
		try {
			printerConnection.open();
			notifyPriterListener(EVENT_CONNECTED);
		} catch (ConnectionException e) {
			// Reports ERROR_CONNECT, waits, then disconnect posts its own events; the isConnected
			// check below then skips printer creation and null is returned.
			notifyPriterListener(EVENT_ERROR, ERROR_CONNECT);
			DemoSleeper.sleep(1000);
			disconnect();
		}

		// Shadows the field; the field is set only by makePrinterReady from this return value.
		ZebraPrinter printer = null;
		
		if (printerConnection.isConnected()) {
			
			try {
				// Gets a ZPL printer instance for the open connection.
				printer = ZebraPrinterFactory.getInstance(PrinterLanguage.ZPL, printerConnection);
				// The language is read back from the printer and travels with the event as
				// data[0].
				notifyPriterListener(EVENT_PRINTER_LANGUAGE_DETERMINED, printer.getPrinterControlLanguage());
			} catch (ConnectionException e) {
				notifyPriterListener(EVENT_ERROR, ERROR_UNKNOWN_PRINTER_LANGUAGE);
				DemoSleeper.sleep(1000);
				disconnect();
			}
		}
		
		return printer;
		
	}
	
	public void setPrinterListener(PrinterListener printerListener) {
		this.printerListener = printerListener;
	}
	
	/**
	 * Events are dropped with a warning while no listener is set. data carries the Integer error
	 * code for EVENT_ERROR and the PrinterLanguage for EVENT_PRINTER_LANGUAGE_DETERMINED; other
	 * events take none.
	 */
	private void notifyPriterListener(final int event, final Object ... data) {
		if(printerListener == null) {
			Logger.w(TAG, "Printer listener is null");
			return;
		}
		
		handler.post((new Runnable() {

			@Override
			public void run() {
				switch(event) {
				case EVENT_CONNECT :
					Logger.i(TAG, "Connecting Printer...");
					printerListener.onConnect();
					break;
					
				case EVENT_CONNECTED :
					Logger.i(TAG, "Printer Connected");
					printerListener.onConnected();
					break;
					
				case EVENT_DISCONNECT :
					Logger.i(TAG, "Disconnecting Printer...");
					printerListener.onDisconnect();
					break;
					
				case EVENT_DISCONNECTED :
					Logger.i(TAG, "Printer Disconnected");
					printerListener.onDisconnected();
					break;
					
				case EVENT_ERROR :
					// Every EVENT_ERROR call in this class passes an Integer here.
					int errorCode = (Integer)data[0];
					Logger.w(TAG, "Error [" + errorCode + "]");
					printerListener.onError(errorCode);
					break;
					
				case EVENT_PRINTER_LANGUAGE_DETERMINED :
					Logger.i(TAG, "Printer language determined");
					printerListener.onPrinterLanguageDetermined((PrinterLanguage)data[0]);
					break;
					
				case EVENT_PRINTER_READY :
					Logger.i(TAG, "Printer ready");
					printerListener.onPrinterReady();
					break;
					
				case EVENT_PRINTING_COMPLETED :
					Logger.i(TAG, "Printing completed");
					printerListener.onPrintingCompleted();
					break;
				}
			}
			
		}));
	}
	
	/**
	 * Posts onDisconnect, closes any connection, then posts onDisconnected; if close throws,
	 * ERROR_DISCONNECT is posted instead of onDisconnected. With no connection yet it only posts
	 * the two events.
	 */
	public void disconnect() {
		try {
			notifyPriterListener(EVENT_DISCONNECT);
			
			if (printerConnection != null) {
				printerConnection.close();
			}
			
			notifyPriterListener(EVENT_DISCONNECTED);
		}catch (ConnectionException e) {
			notifyPriterListener(EVENT_ERROR, ERROR_DISCONNECT);
		} 
	}
	
	/**
	 * Null until makePrinterReady has stored a printer.
	 */
	public PrinterLanguage getPrinterLanguage() {
		return printer != null ? printer.getPrinterControlLanguage() : null;
	}
	
	/**
	 * Skips connecting when already ready and reports ready again. onPrinterReady is posted even
	 * when connect returned null, so listeners should check isPrinterReady.
	 */
	public void makePrinterReady() {
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				if(!printerReady) {
					printer = connect();
				}
				
				if(printer != null)
					printerReady = true;
				
				notifyPriterListener(EVENT_PRINTER_READY);
				
				// Looper.loop blocks until this thread's looper is quit, so it is quit first and the
				// thread ends once its work is done.
                Looper.myLooper().quit();
				Looper.loop();
			}
		};	
		
		thread.start();
	}
	
	public boolean isPrinterReady() {
		return printerReady;
	}
	
	/**
	 * Only warns unless makePrinterReady succeeded. Each text is sent as getBytes in the platform
	 * default charset.
	 */
	public void startPrinting(final String[] printTexts) {
		if(!printerReady) {
			Logger.w(TAG, "Printer not ready");
			return;
		}
		
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				
				boolean sent = true;
				for (int k = 0; k < printTexts.length; k++) {
					// With three texts where only the second fails, sent turns false at k = 1 and
					// stays false though the third write succeeds.
					sent &= sendData(printTexts[k].getBytes());
				}
				
				if (sent) {
					notifyPriterListener(EVENT_PRINTING_COMPLETED);
				} else {
					notifyPriterListener(EVENT_ERROR, ERROR_CONNECT);
				}
				
				// Each job ends the connection and clears printerReady, so the next job must call
				// makePrinterReady again.
				disconnect();
				printerReady = false;
				
                Looper.myLooper().quit();
				Looper.loop();
			}
		};
		
		thread.start();
		
	}
	
	/**
	 * Returns false when the write failed. The remaining texts are still sent, and startPrinting
	 * then reports a connection error instead of completion. Each write is followed by a 1.5 s
	 * pause.
	 */
	private boolean sendData(byte[] data) {
		try {
			printerConnection.write(data);
			DemoSleeper.sleep(1500);
			return true;
		} catch (ConnectionException e) {
			Logger.w(TAG, "Printing error [text = " + new String(data) + "]");
			return false;
		}
	}
}
