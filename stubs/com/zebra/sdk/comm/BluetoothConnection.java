/*
 * Stand-in for the Zebra printer SDK's Bluetooth connection (the device SDK is not available).
 * Opens an RFCOMM (serial port profile) socket to the printer with the given MAC address through
 * Android's Bluetooth classes and writes the bytes it is given to it.
 */
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnection extends StreamConnection<BluetoothSocket> {

	/** The well-known serial port profile service UUID. */
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final String macAddress;

	public BluetoothConnection(String macAddress) {
		super(macAddress);
		this.macAddress = macAddress;
	}

	@Override
	public void open() throws ConnectionException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			throw new ConnectionException("Bluetooth is not available", null);
		}
		super.open();
	}

	@Override
	OutputStream connect() throws IOException {
		socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress)
				.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
		socket.connect();
		return socket.getOutputStream();
	}

	@Override
	public boolean isConnected() {
		return socket != null && socket.isConnected();
	}
}
