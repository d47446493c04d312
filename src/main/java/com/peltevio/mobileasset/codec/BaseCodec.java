package com.peltevio.mobileasset.codec;

import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.ErrorResponse;
import com.peltevio.mobileasset.util.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * Base of the SOAP codecs. A subclass writes its call between getSoapStart() and getSoapEnd() in
 * encode, and builds its response from the SAX events of the answer, matching elements by local
 * name. currVal holds the text of the element that just closed.
 *
 * A SOAP fault in the answer (Body/Fault, with detail/ErrorCode and detail/ErrorMessage) becomes
 * an ErrorResponse with that code and message (the faultstring when there is no ErrorMessage).
 */
public abstract class BaseCodec extends DefaultHandler {

	private static final String TAG = "BaseCodec";

	private static final String SOAP_START = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:tns=\"http://tempuri.org/\""
			+ " xmlns:ccn2=\"http://schemas.datacontract.org/2004/07/IPSyncOperation\">"
			+ "<soap:Body>";
	private static final String SOAP_END = "</soap:Body></soap:Envelope>";

	protected BaseRequest request;
	protected BaseResponse response;
	protected String currVal = "";

	public abstract String encode(BaseRequest request);

	public abstract BaseResponse getResponse();

	protected String getSoapStart() {
		return SOAP_START;
	}

	protected String getSoapEnd() {
		return SOAP_END;
	}

	/**
	 * Parses one answer. The codec is reused for every chunk of a transfer, so the state of the
	 * last answer is dropped first. A parse error or an answer that yields no response gives an
	 * ErrorResponse; every response carries the identifier of the request last encoded.
	 */
	public BaseResponse decode(String xml) {
		response = null;
		currVal = "";
		BaseResponse result;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), this);
			result = getResponse();
		} catch (Exception e) {
			Logger.e(TAG, "Can not parse the answer to " + request.getIdentifier(), e);
			result = null;
		}
		if (result == null) {
			result = new ErrorResponse();
		}
		result.setIdentifier(request.getIdentifier());
		return result;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if (localName.equals("Fault")) {
			response = new ErrorResponse();
		}
		currVal = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (response instanceof ErrorResponse) {
			ErrorResponse error = (ErrorResponse) response;
			if (localName.equals("ErrorCode")) {
				error.setErrorCode(Integer.parseInt(currVal.trim()));
			} else if (localName.equals("ErrorMessage")
					|| (localName.equals("faultstring") && error.getErrorMessage() == null)) {
				error.setErrorMessage(currVal);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		currVal += new String(ch, start, length);
	}
}
