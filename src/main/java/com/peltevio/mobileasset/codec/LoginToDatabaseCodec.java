/*
 * Builds the SOAP body that logs a device into a database and reads the reply through SAX
 * callbacks. encode stores the request and writes the connection token, user name, password,
 * device details and company name inside a LoginToDatabase element. It places that element between
 * getSoapStart and getSoapEnd, and every value passes through escapeXml first. While a reply is
 * parsed, startElement creates the response object when LoginToDatabaseResponse opens. endElement
 * then copies currVal into that object as each result or database-name element closes. Because
 * endElement casts response, the response element must open before either child closes.
 */
package com.peltevio.mobileasset.codec;

import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.request.LoginToDatabaseRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.LoginToDatabaseResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses into the inherited response field and stores the request in the inherited request field,
 * so one instance holds the state of one exchange at a time.
 */
public class LoginToDatabaseCodec extends BaseCodec {

	/**
	 * Each pair of literal tags wraps one value; the order of the appends in encode, not the order
	 * here, decides the element order in the body.
	 */
	private final static String TAG_LOGIN_TO_DATABASE_START = "<tns:LoginToDatabase>";
	private final static String TAG_LOGIN_TO_DATABASE_END = "</tns:LoginToDatabase>";
	private final static String TAG_TOKEN_START = "<tns:sToken>";
	private final static String TAG_TOKEN_END = "</tns:sToken>";
	private final static String TAG_USERNAME_START = "<tns:userName>";
	private final static String TAG_USERNAME_END = "</tns:userName>";
	private final static String TAG_PASSWORD_START = "<tns:password>";
	private final static String TAG_PASSWORD_END = "</tns:password>";
	private final static String TAG_DEVICE_NAME_START = "<tns:deviceName>";
	private final static String TAG_DEVICE_NAME_END = "</tns:deviceName>";
	private final static String TAG_DEVICE_UUID_START = "<tns:deviceUUID>";
	private final static String TAG_DEVICE_UUID_END = "</tns:deviceUUID>";
	private final static String TAG_DEVICE_TYPE_START = "<tns:deviceType>";
	private final static String TAG_DEVICE_TYPE_END = "</tns:deviceType>";
	private final static String TAG_DEVICE_MANUFACTURER_START = "<tns:deviceManufacturer>";
	private final static String TAG_DEVICE_MANUFACTURER_END = "</tns:deviceManufacturer>";
	private final static String TAG_COMPANY_NAME_START = "<tns:companyName>";
	private final static String TAG_COMPANY_NAME_END = "</tns:companyName>";

	@Override
	public String encode(BaseRequest request) {
		// Stored before the null check, so a null request still replaces the previously stored
		// one.
		this.request = request;
		StringBuilder builder = new StringBuilder();
		// A null request produces an empty string rather than an envelope.
		if (request != null) {
			// Any other BaseRequest subtype fails here with a ClassCastException.
			LoginToDatabaseRequest loginToDatabaseRequest = (LoginToDatabaseRequest) request;
			builder.append(getSoapStart());
			builder.append(TAG_LOGIN_TO_DATABASE_START);
			builder.append(TAG_TOKEN_START);
			// Escaping keeps values from breaking the markup: a password such as p<&q is sent as
			// p&lt;&amp;q.
			builder.append(escapeXml(loginToDatabaseRequest.getConnectionToken()));
			builder.append(TAG_TOKEN_END);
			builder.append(TAG_USERNAME_START);
			builder.append(escapeXml(loginToDatabaseRequest.getUserName()));
			builder.append(TAG_USERNAME_END);
			builder.append(TAG_PASSWORD_START);
			builder.append(escapeXml(loginToDatabaseRequest.getPassword()));
			builder.append(TAG_PASSWORD_END);
			builder.append(TAG_DEVICE_NAME_START);
			builder.append(escapeXml(loginToDatabaseRequest.getDeviceName()));
			builder.append(TAG_DEVICE_NAME_END);
			builder.append(TAG_DEVICE_UUID_START);
			builder.append(escapeXml(loginToDatabaseRequest.getDeviceUUID()));
			builder.append(TAG_DEVICE_UUID_END);
			builder.append(TAG_DEVICE_TYPE_START);
			builder.append(escapeXml(loginToDatabaseRequest.getDeviceType()));
			builder.append(TAG_DEVICE_TYPE_END);
			builder.append(TAG_DEVICE_MANUFACTURER_START);
			builder.append(escapeXml(loginToDatabaseRequest.getDeviceManufacturer()));
			builder.append(TAG_DEVICE_MANUFACTURER_END);
			builder.append(TAG_COMPANY_NAME_START);
			builder.append(escapeXml(loginToDatabaseRequest.getCompanyName()));
			builder.append(TAG_COMPANY_NAME_END);
			builder.append(TAG_LOGIN_TO_DATABASE_END);
			builder.append(getSoapEnd());
		}

		return builder.toString();
	}

	/**
	 * Replaces the five characters XML reserves with their predefined entities in one pass, so an
	 * "&" written by an earlier replacement is never escaped again: a<b&c becomes a&lt;b&amp;c. A
	 * null value is written as the text "null", not as an empty element.
	 */
	private static String escapeXml(Object value) {
		// Non-string values are turned into text with their toString result.
		String text = String.valueOf(value);
		// Sized to the input length; the builder grows when an entity replaces a single character.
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

		// The match uses localName, so it depends on a namespace-aware parser, which fills
		// localName and ignores the prefix.
		if (localName.equals("LoginToDatabaseResponse")) {
			response = new LoginToDatabaseResponse();
		}
		// The base handler still runs for every element, including the one just matched.
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Integer.parseInt accepts an optional sign and digits only, so "3" gives 3, while empty
		// text or text with surrounding spaces throws NumberFormatException. The cast requires
		// that response already holds a LoginToDatabaseResponse.
		if (localName.equals("LoginToDatabaseResult")) {
			((LoginToDatabaseResponse)(response)).setLoginToDatabaseResult(Integer.parseInt(currVal));
		}
		else if (localName.equals("sDatabaseName")) {
			((LoginToDatabaseResponse)(response)).setDatabaseName(currVal);
		}
		// Delegated after the fields are copied, so currVal is read before the base handler sees
		// the closing tag.
		super.endElement(uri, localName, qName);
	}
}
