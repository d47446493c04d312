/*
 * Checks a connection token by sending it as the only argument of a TestTokenConnection request
 * and reading back a boolean. encode takes the token from a SingleArgRequest, escapes it and wraps
 * it between the envelope parts. During parsing, the response is created when
 * TestTokenConnectionResponse opens, and its flag is set when TestTokenConnectionResult closes.
 */
package com.peltevio.mobileasset.codec;

import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.request.SingleArgRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.TestTokenResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TestTokenCodec extends BaseCodec {

	private final static String TAG_TEST_TOKEN_CONNECTION_START = "<tns:TestTokenConnection>";
	private final static String TAG_TEST_TOKEN_CONNECTION_END = "</tns:TestTokenConnection>";

	private final static String TAG_TOKEN_START = "<tns:sToken>";
	private final static String TAG_TOKEN_END = "</tns:sToken>";

	@Override
	public String encode(BaseRequest request) {
		this.request = request;
		StringBuilder builder = new StringBuilder();
		// A null request yields an empty string instead of an envelope.
		if (request != null) {
			// Any request type other than SingleArgRequest fails here with a ClassCastException.
			SingleArgRequest tokenRequest = (SingleArgRequest) request;

			builder.append(getSoapStart());
			builder.append(TAG_TEST_TOKEN_CONNECTION_START);
			builder.append(TAG_TOKEN_START);
			// A null argument is sent as the text "null", not as an empty sToken element.
			builder.append(escapeXml(tokenRequest.getArgument()));
			builder.append(TAG_TOKEN_END);
			builder.append(TAG_TEST_TOKEN_CONNECTION_END);
			builder.append(getSoapEnd());
		}

		return builder.toString();
	}

	/**
	 * Same single-pass escape as the other codecs: & < > " ' become entities, so a token of x&y is
	 * sent as x&amp;y.
	 */
	private static String escapeXml(Object value) {
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&apos;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	@Override
	public BaseResponse getResponse() {
		return response;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {

		// Matched by localName, so the element's prefix does not matter when the parser is
		// namespace-aware.
		if (localName.equals("TestTokenConnectionResponse")) {
			response = new TestTokenResponse();
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.equals("TestTokenConnectionResult")) {
			((TestTokenResponse)(response)).setTestTokenConnectionResult(Boolean.parseBoolean(currVal));
		}
		super.endElement(uri, localName, qName);
	}

}
