/*
 * Encodes an IPSyncUploadFile request that sends the connection token, every operation field and a
 * byteArray payload, and reads back an integer result. It builds the body from tag constants
 * inherited through DownloadChunkCodec and its own upload and byteArray tags. startElement creates
 * an UploadResponse when IPSyncUploadFileResponse opens. endElement parses IPSyncUploadFileResult
 * as an int. Both methods then delegate, so the inherited handling still sees every element.
 */
package com.peltevio.mobileasset.codec;

import com.peltevio.mobileasset.model.IPSyncOperation;
import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.request.UploadRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.UploadResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UploadCodec extends DownloadChunkCodec {

	private final static String TAG = "UploadCodec";

	private final static String TAG_IPSYNC_UPLOAD_FILE_START = "<tns:IPSyncUploadFile>";
	private final static String TAG_IPSYNC_UPLOAD_FILE_END = "</tns:IPSyncUploadFile>";

	private final static String TAG_BYTE_ARRAY_START = "<tns:byteArray>";
	private final static String TAG_BYTE_ARRAY_END = "</tns:byteArray>";

	/**
	 * Stored before the null check, so a null request still replaces the previously stored one and
	 * encodes to an empty string.
	 */
	@Override
	public String encode(BaseRequest request) {
		this.request = request;
		StringBuilder builder = new StringBuilder();
		if (request != null) {
			UploadRequest uploadRequest = (UploadRequest) request;

			// This local copy shadows any inherited operation field; encoding reads only the
			// request's operation.
			IPSyncOperation operation = uploadRequest.getOperation();

			builder.append(getSoapStart());
			builder.append(TAG_IPSYNC_UPLOAD_FILE_START);
			builder.append(TAG_TOKEN_START);
			builder.append(escapeXml(uploadRequest.getConnectionToken()));
			builder.append(TAG_TOKEN_END);
			builder.append(TAG_OP_START);
			builder.append(TAG_COMMAND_START);
			builder.append(escapeXml(operation.getCommand()));
			builder.append(TAG_COMMAND_END);
			builder.append(TAG_DATA_TRANSFER_DIRECTION_START);
			builder.append(escapeXml(operation.getDataTransferDirection()));
			builder.append(TAG_DATA_TRANSFER_DIRECTION_END);
			// No ErrorList element is written here: DeviceFileName is followed directly by
			// DeviceFileSize.
			builder.append(TAG_DEVICE_FILENAME_START);
			builder.append(escapeXml(operation.getDeviceFileName()));
			builder.append(TAG_DEVICE_FILENAME_END);
			builder.append(TAG_DEVICE_FILESIZE_START);
			builder.append(escapeXml(operation.getDeviceFileSize()));
			builder.append(TAG_DEVICE_FILESIZE_END);
			builder.append(TAG_IN_COMMAND_BYTES_START);
			builder.append(escapeXml(operation.getInCommandBytes()));
			builder.append(TAG_IN_COMMAND_BYTES_END);
			builder.append(TAG_OPERATION_ID_START);
			builder.append(escapeXml(operation.getOperationId()));
			builder.append(TAG_OPERATION_ID_END);
			builder.append(TAG_OPERATION_NAME_START);
			builder.append(escapeXml(operation.getOperationName()));
			builder.append(TAG_OPERATION_NAME_END);
			// Status through ServiceFileSize are sent in the same order that the
			// RunCommandCompleted body uses.
			builder.append(TAG_OPERATION_STATUS_START);
			builder.append(escapeXml(operation.getOperationStatus()));
			builder.append(TAG_OPERATION_STATUS_END);
			builder.append(TAG_OUT_COMMAND_BYTES_START);
			builder.append(escapeXml(operation.getOutCommandBytes()));
			builder.append(TAG_OUT_COMMAND_BYTES_END);
			builder.append(TAG_PROGRESS_PERCENTAGE_START);
			builder.append(escapeXml(operation.getProgressPercent()));
			builder.append(TAG_PROGRESS_PERCENTAGE_END);
			builder.append(TAG_SERVICE_FILE_MD5_START);
			builder.append(escapeXml(operation.getServiceFileMD5()));
			builder.append(TAG_SERVICE_FILE_MD5_END);
			builder.append(TAG_SERVICE_FILE_NAME_START);
			builder.append(escapeXml(operation.getServiceFileName()));
			builder.append(TAG_SERVICE_FILE_NAME_END);
			builder.append(TAG_SERVICE_FILE_SIZE_START);
			builder.append(escapeXml(operation.getServiceFileSize()));
			builder.append(TAG_SERVICE_FILE_SIZE_END);
			builder.append(TAG_OP_END);
			// The payload sits after op closes, as a sibling of the token and op inside the upload
			// element, and is escaped like every other value.
			builder.append(TAG_BYTE_ARRAY_START);
			builder.append(escapeXml(uploadRequest.getByteArray()));
			builder.append(TAG_BYTE_ARRAY_END);
			builder.append(TAG_IPSYNC_UPLOAD_FILE_END);
			builder.append(getSoapEnd());
		}

		return builder.toString();
	}

	/**
	 * A private copy of the same escape: & < > " ' become entities and null becomes "null", so a<b
	 * is sent as a&lt;b.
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

		// A new UploadResponse per reply keeps an earlier result from being reported again.
		if (localName.equals("IPSyncUploadFileResponse")) {
			response = new UploadResponse();
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.equals("IPSyncUploadFileResult")) {
			((UploadResponse)(response)).setIpSyncUploadFileResult(Integer.parseInt(currVal));
		}
		// Delegated after the result is read, so the superclass handler also sees
		// IPSyncUploadFileResult and every other element.
		super.endElement(uri, localName, qName);
	}

}
