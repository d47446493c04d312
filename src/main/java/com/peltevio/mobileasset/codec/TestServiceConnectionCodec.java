/*
 * Sends a fixed TestServiceConnection request with no arguments and reads back a boolean result
 * set when the result element closes.
 */
package com.peltevio.mobileasset.codec;

import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.TestServiceConnectionResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TestServiceConnectionCodec extends BaseCodec {

	private final static String TAG_TEST_SERVICE_CONNECTION = "<tns:TestServiceConnection/>";

	@Override
	public String encode(BaseRequest request) {
		this.request = request;
		// The request is stored but never read, so the output is the same for any request,
		// including null.
		return getSoapStart() + TAG_TEST_SERVICE_CONNECTION + getSoapEnd();
	}

	@Override
	public BaseResponse getResponse() {
		return response;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {

		if (localName.equals("TestServiceConnectionResponse")) {
			response = new TestServiceConnectionResponse();
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.equals("TestServiceConnectionResult")) {
			((TestServiceConnectionResponse)(response)).setTestServiceConnectionResult(Boolean.parseBoolean(currVal));
		}
		super.endElement(uri, localName, qName);
	}
}
