/*
 * Stand-in for the Zebra printer SDK's Bluetooth connection (the device SDK is not available).
 * Opens an RFCOMM (serial port profile) socket to the printer with the given MAC address through
 * Android's Bluetooth classes and writes the bytes it is given to it.
 */
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnection implements Connection {

	/** The well-known serial port profile service UUID. */
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final String macAddress;
	private BluetoothSocket socket;
	private OutputStream outputStream;

	public BluetoothConnection(String macAddress) {
		this.macAddress = macAddress;
	}

	@Override
	public void open() throws ConnectionException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			throw new ConnectionException("Bluetooth is not available", null);
		}
		try {
			BluetoothDevice device = adapter.getRemoteDevice(macAddress);
			socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
			socket.connect();
			outputStream = socket.getOutputStream();
		} catch (IOException | IllegalArgumentException e) {
			close();
			throw new ConnectionException("Cannot connect to " + macAddress, e);
		}
	}

	@Override
	public void close() throws ConnectionException {
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			throw new ConnectionException("Cannot close the connection", e);
		} finally {
			socket = null;
			outputStream = null;
		}
	}

	@Override
	public void write(byte[] data) throws ConnectionException {
		if (!isConnected()) {
			throw new ConnectionException("Connection is not open", null);
		}
		try {
			outputStream.write(data);
			outputStream.flush();
		} catch (IOException e) {
			throw new ConnectionException("Cannot write to " + macAddress, e);
		}
	}

	@Override
	public boolean isConnected() {
		return socket != null && socket.isConnected();
	}
}
