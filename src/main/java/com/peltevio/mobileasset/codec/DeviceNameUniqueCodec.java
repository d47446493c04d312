/*
 * Builds the SOAP body for the IsDeviceNameUnique call and parses its reply as SAX events. encode
 * writes the device name, UUID, type, category and previous-name flag between the inherited SOAP
 * start and end. During parsing, a DeviceNameUniqueResponse is created when
 * IsDeviceNameUniqueResponse opens, and the integer from IsDeviceNameUniqueResult is stored into
 * it; getResponse returns that object. The result element must close after the response element
 * opens, since endElement casts the inherited response field.
 */
package com.peltevio.mobileasset.codec;

import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.request.DeviceNameUniqueRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.DeviceNameUniqueResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DeviceNameUniqueCodec extends BaseCodec {
	private static final String TAG_IS_DEVICE_NAME_UNIQUE_START = "<tns:IsDeviceNameUnique>";
	private static final String TAG_IS_DEVICE_NAME_UNIQUE_END = "</tns:IsDeviceNameUnique>";
	private static final String TAG_DEVICE_NAME_START = "<tns:sDeviceName>";
	private static final String TAG_DEVICE_NAME_END = "</tns:sDeviceName>";
	private static final String TAG_DEVICE_TYPE_START = "<tns:sDeviceType>";
	private static final String TAG_DEVICE_TYPE_END = "</tns:sDeviceType>";
	private static final String TAG_DEVICE_CATEGORY_START = "<tns:sDeviceCategory>";
	private static final String TAG_DEVICE_CATEGORY_END = "</tns:sDeviceCategory>";
	private static final String TAG_UUID_START = "<tns:sUUID>";
	private static final String TAG_UUID_END = "</tns:sUUID>";
	private static final String TAG_CHECK_PREVIOUS_USER_DEVICE_NAME_START = "<tns:bCheckPreviousUsedDeviceName>";
	private static final String TAG_CHECK_PREVIOUS_USER_DEVICE_NAME_END = "</tns:bCheckPreviousUsedDeviceName>";

	@Override
	public String encode(BaseRequest request) {
		// Recorded on the inherited field before the null check, so a null request also replaces
		// any earlier one.
		this.request = request;
		StringBuilder builder = new StringBuilder();

		// A null request yields an empty string; any type other than DeviceNameUniqueRequest
		// throws ClassCastException at the cast.
		if (request != null) {
			DeviceNameUniqueRequest deviceNameUniqueRequest = (DeviceNameUniqueRequest) request;
			builder.append(getSoapStart());
			builder.append(TAG_IS_DEVICE_NAME_UNIQUE_START);
			builder.append(TAG_DEVICE_NAME_START);
			// The name is escaped, so a name R&D is written as R&amp;D inside sDeviceName.
			builder.append(escapeXml(deviceNameUniqueRequest.getDeviceName()));
			builder.append(TAG_DEVICE_NAME_END);
			builder.append(TAG_UUID_START);
			builder.append(deviceNameUniqueRequest.getUuid());
			builder.append(TAG_UUID_END);
			builder.append(TAG_DEVICE_TYPE_START);
			builder.append(deviceNameUniqueRequest.getDeviceType());
			builder.append(TAG_DEVICE_TYPE_END);
			builder.append(TAG_DEVICE_CATEGORY_START);
			builder.append(deviceNameUniqueRequest.getDeviceCategory());
			builder.append(TAG_DEVICE_CATEGORY_END);
			builder.append(TAG_CHECK_PREVIOUS_USER_DEVICE_NAME_START);
			// StringBuilder writes the boolean as the literal text true or false.
			builder.append(deviceNameUniqueRequest.isCheckPreviousUsedDeviceName());
			builder.append(TAG_CHECK_PREVIOUS_USER_DEVICE_NAME_END);
			builder.append(TAG_IS_DEVICE_NAME_UNIQUE_END);
			builder.append(getSoapEnd());
		}

		return builder.toString();
	}

	@Override
	public BaseResponse getResponse() {
		return response;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (localName.equals("IsDeviceNameUniqueResponse")) {
			response = new DeviceNameUniqueResponse();
		}

		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		if (localName.equals("IsDeviceNameUniqueResult")) {
			DeviceNameUniqueResponse deviceNameUniqueResponse = (DeviceNameUniqueResponse) response;
			// The result is read as an int from the inherited currVal; non-numeric text throws
			// NumberFormatException.
			deviceNameUniqueResponse.setDeviceNameUniqueResult(Integer.parseInt(currVal));
		}

		super.endElement(uri, localName, name);
	}

	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// & is replaced first so the ampersands introduced by later replacements are not escaped
		// again: a<b becomes a&lt;b, whereas escaping & last would turn it into a&amp;lt;b. A null
		// value is passed through as null.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
