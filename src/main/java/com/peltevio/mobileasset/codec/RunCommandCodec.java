/*
 * Encodes a RunCommand SOAP request that carries a connection token and an operation, and parses
 * the reply into a newly built operation. encode writes the token and the operation fields from
 * Command through OperationName, with an empty ErrorList, inside an op element. The other
 * operation tags are protected so that subclasses can send them. During parsing, startElement
 * creates the response at RunCommandResponse and a fresh operation at RunCommandResult. endElement
 * fills that operation from each child's currVal and attaches it to the response when
 * RunCommandResult closes. The operation field is shared between callbacks and with subclasses, so
 * RunCommandResult must open before any child field closes.
 */
package com.peltevio.mobileasset.codec;

import com.peltevio.mobileasset.model.IPSyncOperation;
import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.request.RunCommandRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.RunCommandResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RunCommandCodec extends BaseCodec {

	/**
	 * Private because each subclass writes its own outer element around the shared op content.
	 */
	private static final String TAG_RUNCOMMAND_START = "<tns:RunCommand>";
	private static final String TAG_RUNCOMMAND_END = "</tns:RunCommand>";

	/**
	 * Protected so subclasses can build the same op element: the tns tags belong to the call
	 * itself, and the ccn2 tags are the children of op.
	 */
	protected static final String TAG_TOKEN_START = "<tns:sToken>";
	protected static final String TAG_TOKEN_END = "</tns:sToken>";
	protected static final String TAG_OP_START = "<tns:op>";
	protected static final String TAG_OP_END = "</tns:op>";
	protected static final String TAG_COMMAND_START = "<ccn2:Command>";
	protected static final String TAG_COMMAND_END = "</ccn2:Command>";
	protected static final String TAG_DATA_TRANSFER_DIRECTION_START = "<ccn2:DataTransferDirection>";
	protected static final String TAG_DATA_TRANSFER_DIRECTION_END = "</ccn2:DataTransferDirection>";
	protected static final String TAG_DEVICE_FILENAME_START = "<ccn2:DeviceFileName>";
	protected static final String TAG_DEVICE_FILENAME_END = "</ccn2:DeviceFileName>";
	/**
	 * Written as an empty self-closing element on every call; nothing from the operation is
	 * encoded into it.
	 */
	protected static final String TAG_ERROR_LIST = "<ccn2:ErrorList/>";
	protected static final String TAG_DEVICE_FILESIZE_START = "<ccn2:DeviceFileSize>";
	protected static final String TAG_DEVICE_FILESIZE_END = "</ccn2:DeviceFileSize>";
	protected static final String TAG_IN_COMMAND_BYTES_START = "<ccn2:InCommandBytes>";
	protected static final String TAG_IN_COMMAND_BYTES_END = "</ccn2:InCommandBytes>";
	protected static final String TAG_OPERATION_ID_START = "<ccn2:OperationId>";
	protected static final String TAG_OPERATION_ID_END = "</ccn2:OperationId>";
	protected static final String TAG_OPERATION_NAME_START = "<ccn2:OperationName>";
	protected static final String TAG_OPERATION_NAME_END = "</ccn2:OperationName>";
	protected static final String TAG_OPERATION_STATUS_START = "<ccn2:OperationStatus>";
	protected static final String TAG_OPERATION_STATUS_END = "</ccn2:OperationStatus>";
	protected static final String TAG_OUT_COMMAND_BYTES_START = "<ccn2:OutCommandBytes>";
	protected static final String TAG_OUT_COMMAND_BYTES_END = "</ccn2:OutCommandBytes>";
	protected static final String TAG_PROGRESS_PERCENTAGE_START = "<ccn2:ProgressPercent>";
	protected static final String TAG_PROGRESS_PERCENTAGE_END = "</ccn2:ProgressPercent>";
	protected static final String TAG_SERVICE_FILE_MD5_START = "<ccn2:ServiceFileMD5>";
	protected static final String TAG_SERVICE_FILE_MD5_END = "</ccn2:ServiceFileMD5>";
	protected static final String TAG_SERVICE_FILE_NAME_START = "<ccn2:ServiceFileName>";
	protected static final String TAG_SERVICE_FILE_NAME_END = "</ccn2:ServiceFileName>";
	protected static final String TAG_SERVICE_FILE_SIZE_START = "<ccn2:ServiceFileSize>";
	protected static final String TAG_SERVICE_FILE_SIZE_END = "</ccn2:ServiceFileSize>";

	/**
	 * The operation being filled during a parse; it is null until the first RunCommandResult opens
	 * and is replaced at each one.
	 */
	protected IPSyncOperation operation;

	@Override
	public String encode(BaseRequest request) {
		this.request = request;
		StringBuilder builder = new StringBuilder();
		if (request != null) {
			RunCommandRequest runCommandRequest = (RunCommandRequest) request;
			// This local copy shadows the field, so encoding reads the request's operation and
			// never the parsed one. A null operation makes the first getter call throw
			// NullPointerException.
			IPSyncOperation operation = runCommandRequest.getOperation();
			builder.append(getSoapStart());
			builder.append(TAG_RUNCOMMAND_START);
			builder.append(TAG_TOKEN_START);
			builder.append(escapeXml(runCommandRequest.getConnectionToken()));
			builder.append(TAG_TOKEN_END);
			builder.append(TAG_OP_START);
			builder.append(TAG_COMMAND_START);
			// Each operation value is escaped, so a command text containing & is sent as &amp;.
			builder.append(escapeXml(operation.getCommand()));
			builder.append(TAG_COMMAND_END);
			builder.append(TAG_DATA_TRANSFER_DIRECTION_START);
			builder.append(escapeXml(operation.getDataTransferDirection()));
			builder.append(TAG_DATA_TRANSFER_DIRECTION_END);
			builder.append(TAG_DEVICE_FILENAME_START);
			builder.append(escapeXml(operation.getDeviceFileName()));
			builder.append(TAG_DEVICE_FILENAME_END);
			// The fixed position between DeviceFileName and DeviceFileSize is kept on every call.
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
			// op closes after OperationName, so status, out bytes, progress and service-file
			// values are not sent here even though endElement reads them back.
			builder.append(TAG_OP_END);
			builder.append(TAG_RUNCOMMAND_END);
			builder.append(getSoapEnd());
		}

		return builder.toString();
	}

	/**
	 * Single-pass escape: each of & < > " ' becomes its predefined entity and null becomes the
	 * text "null", so an operation name of Tom's is sent as Tom&apos;s.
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

		// A new response is created for each reply, so values from an earlier parse do not carry
		// over.
		if (localName.equals("RunCommandResponse")) {
			response = new RunCommandResponse();
		}
		else if (localName.equals("RunCommandResult")) {
			// A fresh operation per result keeps fields from a previous result from leaking into
			// this one.
			operation = new IPSyncOperation();
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// The operation is attached only when the response is a RunCommandResponse; otherwise it
		// is still parsed but left unattached.
		if (localName.equals("RunCommandResult")) {
			if (response instanceof RunCommandResponse) {
				((RunCommandResponse)response).setOperation(operation);
			}
		}
		else if (localName.equals("Command")) {
			// Child values are stored as the received text without conversion, so a DeviceFileSize
			// of "1024" stays a string. A child that closes before any RunCommandResult has opened
			// throws NullPointerException.
			operation.setCommand(currVal);
		}
		else if (localName.equals("DataTransferDirection")) {
			operation.setDataTransferDirection(currVal);
		}
		else if (localName.equals("DeviceFileName")) {
			operation.setDeviceFileName(currVal);
		}
		else if (localName.equals("DeviceFileSize")) {
			operation.setDeviceFileSize(currVal);
		}
		else if (localName.equals("InCommandBytes")) {
			operation.setInCommandBytes(currVal);
		}
		else if (localName.equals("OperationId")) {
			operation.setOperationId(currVal);
		}
		else if (localName.equals("OperationName")) {
			operation.setOperationName(currVal);
		}
		else if (localName.equals("OperationStatus")) {
			operation.setOperationStatus(currVal);
		}
		else if (localName.equals("OutCommandBytes")) {
			operation.setOutCommandBytes(currVal);
		}
		else if (localName.equals("ProgressPercent")) {
			operation.setProgressPercent(currVal);
		}
		else if (localName.equals("ServiceFileMD5")) {
			operation.setServiceFileMD5(currVal);
		}
		else if (localName.equals("ServiceFileName")) {
			operation.setServiceFileName(currVal);
		}
		else if (localName.equals("ServiceFileSize")) {
			operation.setServiceFileSize(currVal);
		}
		// Delegated last, after the operation has taken the current text.
		super.endElement(uri, localName, qName);
	}

}
