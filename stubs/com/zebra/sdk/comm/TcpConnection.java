/*
 * Stand-in for the Zebra printer SDK's network connection (the device SDK is not available).
 * Opens a TCP socket to the printer's host and port and writes the bytes it is given to it.
 */
package com.zebra.sdk.comm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpConnection extends StreamConnection<Socket> {

	private static final int CONNECT_TIMEOUT = 5000;

	private final String address;
	private final int port;

	public TcpConnection(String address, int port) {
		super(address + ":" + port);
		this.address = address;
		this.port = port;
	}

	@Override
	OutputStream connect() throws IOException {
		socket = new Socket();
		socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
		return socket.getOutputStream();
	}

	@Override
	public boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}
}
