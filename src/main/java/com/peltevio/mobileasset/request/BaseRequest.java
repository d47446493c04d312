package com.peltevio.mobileasset.request;

/**
 * What every SOAP request carries: the identifier the answer is dispatched by, the endpoint, the
 * SOAPAction header and the text shown while it runs.
 */
public class BaseRequest {
	private String identifier;
	private String url;
	private String soapAction;
	private String loadingMessage;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSoapAction() {
		return soapAction;
	}

	public void setSoapAction(String soapAction) {
		this.soapAction = soapAction;
	}

	public void setLoadingMessage(String loadingMessage) {
		this.loadingMessage = loadingMessage;
	}
}
