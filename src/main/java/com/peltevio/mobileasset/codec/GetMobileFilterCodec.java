/*
 * Requests the list of mobile filter names with a token and turns each WtDualObject in the reply
 * into a MobileFilter. Parsing keeps one filter under construction in a field. It is created when
 * WtDualObject opens, filled as Id and Name close, and appended to the GetMobileFilterResponse
 * when WtDualObject closes.
 */
package com.peltevio.mobileasset.codec;

import com.peltevio.mobileasset.model.MobileFilter;
import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.request.SingleArgRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.GetMobileFilterResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The codec for the Get Mobile Filter service. It provides the list of
 * mobile filters.
 *
 */
public class GetMobileFilterCodec extends BaseCodec {

	private static final String TAG_TOKEN_START = "<tns:sToken>";
	private static final String TAG_TOKEN_END = "</tns:sToken>";
	private static final String TAG_GET_MOBILE_FILTER_NAME_START = "<tns:GetMobileFilterNames>";
	private static final String TAG_GET_MOBILE_FILTER_NAME_END = "</tns:GetMobileFilterNames>";
	
	/**
	 * Filter being built; Id and Name always update whichever filter was created last.
	 */
	private MobileFilter mobileFilter;

	@Override
	public String encode(BaseRequest request) {
		this.request = request;
		StringBuilder builder = new StringBuilder();

		if (request != null) {
			SingleArgRequest singleArgRequest = (SingleArgRequest) request;
			builder.append(getSoapStart());
			builder.append(TAG_GET_MOBILE_FILTER_NAME_START);
			builder.append(TAG_TOKEN_START);
			// The request's single argument is written as the token.
			builder.append(singleArgRequest.getArgument());
			builder.append(TAG_TOKEN_END);
			builder.append(TAG_GET_MOBILE_FILTER_NAME_END);
			builder.append(getSoapEnd());
		}

		return builder.toString();
	}

	@Override
	public BaseResponse getResponse() {
		return response;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		if (localName.equals("GetMobileFilterNamesResponse")) {
			response = new GetMobileFilterResponse();
		} else if (localName.equals("WtDualObject")) {
			// A new object per element keeps filters already added to the response from being
			// overwritten.
			mobileFilter = new MobileFilter();
		}
		
		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		// Example: <WtDualObject><Id>7</Id><Name>Warehouse</Name></WtDualObject> adds one filter
		// with id 7 and name Warehouse; a non-numeric Id throws NumberFormatException.
		if (localName.equals("WtDualObject")) {
			GetMobileFilterResponse mobileFilterResponse = (GetMobileFilterResponse) response;
			mobileFilterResponse.addFilterList(mobileFilter);
		} else if (localName.equals("Id")) {
			mobileFilter.setFilterId(Integer.parseInt(currVal));
		} else if (localName.equals("Name")) {
			mobileFilter.setFilterName(currVal);
		}

		super.endElement(uri, localName, name);
	}
}
