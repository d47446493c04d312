/*
 * Encodes a GetPicture SOAP request for one attachment and copies the reply's fields onto a
 * GetPictureResponse. encode writes the token, attachment id and type, and file name inside the
 * inherited envelope. startElement creates the response when GetPictureResponse opens, endElement
 * sets a field as each matching child element closes, and getResponse then returns the response.
 */
package com.peltevio.mobileasset.codec;

import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.request.GetPictureRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.GetPictureResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Get Picture Codec.
 *
 */
public class GetPictureCodec extends BaseCodec {

	private static final String TAG_TOKEN_START = "<tns:sToken>";
	private static final String TAG_TOKEN_END = "</tns:sToken>";
	private static final String TAG_GETPICTURE_START = "<tns:GetPicture>";
	private static final String TAG_GETPICTURE_END = "</tns:GetPicture>";
	private static final String TAG_ATTACHMENT_ID_START = "<tns:nAttachmentID>";
	private static final String TAG_ATTACHMENT_ID_END = "</tns:nAttachmentID>";
	private static final String TAG_ATTACHMENT_TYPE_START = "<tns:sAttachmentType>";
	private static final String TAG_ATTACHMENT_TYPE_END = "</tns:sAttachmentType>";
	private static final String TAG_FILENAME_START = "<tns:sFileName>";
	private static final String TAG_FILENAME_END = "</tns:sFileName>";

	@Override
	public String encode(BaseRequest request) {
		// Stored before the null check, so a null request replaces any earlier one and encode
		// returns an empty string.
		this.request = request;
		StringBuilder builder = new StringBuilder();

		if (request != null) {
			// Requests of another type throw ClassCastException here.
			GetPictureRequest pictureRequest = (GetPictureRequest) request;
			
			builder.append(getSoapStart());
			// Token, attachment id, attachment type and file name appear in this order under
			// GetPicture.
			builder.append(TAG_GETPICTURE_START);
			builder.append(TAG_TOKEN_START);
			builder.append(pictureRequest.getConnectionToken());
			builder.append(TAG_TOKEN_END);
			builder.append(TAG_ATTACHMENT_ID_START);
			builder.append(pictureRequest.getAttachmentId());
			builder.append(TAG_ATTACHMENT_ID_END);
			builder.append(TAG_ATTACHMENT_TYPE_START);
			builder.append(pictureRequest.getAttachmentType());
			builder.append(TAG_ATTACHMENT_TYPE_END);
			builder.append(TAG_FILENAME_START);
			builder.append(pictureRequest.getFileName());
			builder.append(TAG_FILENAME_END);
			builder.append(TAG_GETPICTURE_END);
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
		if (localName.equals("GetPictureResponse")) {
			response = new GetPictureResponse();
		}

		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		// Each branch casts the inherited response, so these elements must close after
		// GetPictureResponse has opened. AttachmentId is parsed as an int (e.g. text 42 gives 42,
		// and non-numeric text throws NumberFormatException), while the other four, Picture64
		// included, are stored as received strings.
		if (localName.equals("AttachmentId")) {
			((GetPictureResponse) response).setAttachmentId(Integer.parseInt(currVal));
		} else if (localName.equals("AttachmentType")) {
			((GetPictureResponse) response).setAttachmentType(currVal);
		} else if (localName.equals("ContentType")) {
			((GetPictureResponse) response).setContentType(currVal);
		} else if (localName.equals("FileName")) {
			((GetPictureResponse) response).setFileName(currVal);
		} else if (localName.equals("Picture64")) {
			((GetPictureResponse) response).setPicture64(currVal);
		}

		// Delegated last for every element, matched or not.
		super.endElement(uri, localName, name);
	}
}
