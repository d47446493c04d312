/*
 * Encodes a RunCommandCompleted request that sends every field of an operation, and parses the
 * reply using the field setters inherited from RunCommandCodec. Unlike the parent's encode, it
 * adds OperationStatus, OutCommandBytes, ProgressPercent and the three service-file values after
 * OperationName. startElement creates the response and a fresh operation for the Completed element
 * names, then calls the parent, whose own name checks do not match these names. endElement
 * attaches the operation when RunCommandCompletedResult closes, then delegates. As a result,
 * children such as Command are set by the parent's endElement.
 */
package com.peltevio.mobileasset.codec;

import com.peltevio.mobileasset.model.IPSyncOperation;
import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.request.RunCommandRequest;
import com.peltevio.mobileasset.response.ErrorResponse;
import com.peltevio.mobileasset.response.RunCommandResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Codec for "RunCommandCompleted"; sends the full operation and parses the
 * result with the field handling inherited from {@link RunCommandCodec}.
 */
public class RunCommandCompletedCodec extends RunCommandCodec {
	/**
	 * Only the outer element differs from the parent's names; the token and op tags are inherited.
	 */
	private static final String TAG_RUNCOMMAND_COMPLETED_START = "<tns:RunCommandCompleted>";
	private static final String TAG_RUNCOMMAND_COMPLETED_END = "</tns:RunCommandCompleted>";

	@Override
	public String encode(BaseRequest request) {
		// Stored before the null check, so a null request still replaces the previously stored one
		// and encodes to an empty string.
		this.request = request;
		StringBuilder builder = new StringBuilder();
		if (request != null) {
			RunCommandRequest runCommandRequest = (RunCommandRequest) request;
			// This local copy shadows the inherited operation field, which is used only while
			// parsing.
			IPSyncOperation operation = runCommandRequest.getOperation();
			builder.append(getSoapStart());
			builder.append(TAG_RUNCOMMAND_COMPLETED_START);
			builder.append(TAG_TOKEN_START);
			// This call resolves to this class's own escapeXml, because the parent's copy is
			// private.
			builder.append(escapeXml(runCommandRequest.getConnectionToken()));
			builder.append(TAG_TOKEN_END);
			builder.append(TAG_OP_START);
			builder.append(TAG_COMMAND_START);
			builder.append(escapeXml(operation.getCommand()));
			builder.append(TAG_COMMAND_END);
			builder.append(TAG_DATA_TRANSFER_DIRECTION_START);
			builder.append(escapeXml(operation.getDataTransferDirection()));
			builder.append(TAG_DATA_TRANSFER_DIRECTION_END);
			builder.append(TAG_DEVICE_FILENAME_START);
			builder.append(escapeXml(operation.getDeviceFileName()));
			builder.append(TAG_DEVICE_FILENAME_END);
			builder.append(TAG_ERROR_LIST);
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
			// These five fields are what this request sends beyond the parent's RunCommand body,
			// and they keep the same order in which endElement reads them back.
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
			builder.append(TAG_RUNCOMMAND_COMPLETED_END);
			builder.append(getSoapEnd());
		}

		return builder.toString();
	}

	/**
	 * It replaces & < > " ' with their entities and turns null into "null"; for example, a file
	 * name a&b.txt is sent as a&amp;b.txt.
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
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {

		if (localName.equals("RunCommandCompletedResponse")) {
			// The reply uses the same response type as the parent, so the inherited getResponse is
			// read the same way.
			response = new RunCommandResponse();
		}
		else if (localName.equals("RunCommandCompletedResult")) {
			operation = new IPSyncOperation();
		}
		// The parent sees names that do not equal its own, so it leaves the response and operation
		// just set here untouched.
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// A null response also passes this test, so RunCommandCompletedResponse must have opened
		// before the result closes.
		if (localName.equals("RunCommandCompletedResult")) {
			// An error response carries no valid operation, so it is not set.
			if (!(response instanceof ErrorResponse)) {
				((RunCommandResponse) response).setOperation(operation);
			}
		}

		// Child elements such as Command, OperationStatus or ServiceFileSize are set on the
		// operation by RunCommandCodec.endElement through this call.
		super.endElement(uri, localName, qName);
	}

}
