/*
 * Stand-in for the Zebra printer SDK's network connection (the device SDK is not available).
 * Opens a TCP socket to the printer's host and port and writes the bytes it is given to it.
 */
package com.zebra.sdk.comm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpConnection implements Connection {

	private static final int CONNECT_TIMEOUT = 5000;

	private final String address;
	private final int port;
	private Socket socket;
	private OutputStream outputStream;

	public TcpConnection(String address, int port) {
		this.address = address;
		this.port = port;
	}

	@Override
	public void open() throws ConnectionException {
		socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
			outputStream = socket.getOutputStream();
		} catch (IOException | IllegalArgumentException e) {
			close();
			throw new ConnectionException("Cannot connect to " + address + ":" + port, e);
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
			throw new ConnectionException("Cannot write to " + address + ":" + port, e);
		}
	}

	@Override
	public boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}
}
