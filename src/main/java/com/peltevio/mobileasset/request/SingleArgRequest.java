package com.peltevio.mobileasset.request;

/**
 * A request whose call takes one argument, such as the connection token.
 */
public class SingleArgRequest extends BaseRequest {
	private String argument;

	public String getArgument() {
		return argument;
	}

	public void setArgument(String argument) {
		this.argument = argument;
	}
}
