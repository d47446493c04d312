/*
 * Part of the Zebra printer SDK stand-in (the device SDK is not available): what its Bluetooth and
 * network connections share. Each connects its own kind of socket; writing the bytes it is given to
 * that socket's stream and closing the socket are the same for both.
 */
package com.zebra.sdk.comm;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

abstract class StreamConnection<S extends Closeable> implements Connection {

	/** The printer's address, as the messages name it. */
	private final String target;
	/** Null while the connection is closed. */
	S socket;
	private OutputStream outputStream;

	StreamConnection(String target) {
		this.target = target;
	}

	/**
	 * Sets socket to a new socket to the printer, connects it and returns its output stream.
	 */
	abstract OutputStream connect() throws IOException;

	@Override
	public void open() throws ConnectionException {
		try {
			outputStream = connect();
		} catch (IOException | IllegalArgumentException e) {
			close();
			throw new ConnectionException("Cannot connect to " + target, e);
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
			throw new ConnectionException("Cannot write to " + target, e);
		}
	}
}
