package com.peltevio.mobileasset.response;

/**
 * What every answer carries: the identifier of the request it answers, which callers dispatch on.
 */
public class BaseResponse {
	private String identifier;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
