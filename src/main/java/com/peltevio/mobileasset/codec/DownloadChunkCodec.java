/*
 * Encodes an IPSyncDownloadChunk SOAP request and collects the chunk result from the reply. encode
 * reads the connection token, an IPSyncOperation, and the offset and buffer size from a
 * DownloadChunkRequest. It writes them inside the inherited SOAP envelope, with the operation's
 * fields grouped in an op element. On the reply, startElement creates a DownloadChunkResponse when
 * IPSyncDownloadChunkResponse opens, endElement copies the text of IPSyncDownloadChunkResult into
 * it unparsed, and getResponse hands that object back. Both parse callbacks defer to the base
 * class afterwards.
 */
package com.peltevio.mobileasset.codec;

import com.peltevio.mobileasset.model.IPSyncOperation;
import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.request.DownloadChunkRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.response.DownloadChunkResponse;
import com.peltevio.mobileasset.util.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The Download Codec (Download File) of the Service.
 *
 */
public class DownloadChunkCodec extends BaseCodec {

	/**
	 * Token and operation tags are protected, so subclasses and classes in this package can reuse
	 * them; the chunk, offset and buffer-size tags stay private.
	 */
	protected static final String TAG_TOKEN_START = "<tns:sToken>";
	protected static final String TAG_TOKEN_END = "</tns:sToken>";
	private static final String TAG_IPSYNC_DOWNLOAD_CHUNK_START = "<tns:IPSyncDownloadChunk>";
	private static final String TAG_IPSYNC_DOWNLOAD_CHUNK_END = "</tns:IPSyncDownloadChunk>";
	private static final String TAG_OFFSET_START = "<tns:Offset>";
	private static final String TAG_OFFSET_END = "</tns:Offset>";
	private static final String TAG_BUFFER_SIZE_START = "<tns:BufferSize>";
	private static final String TAG_BUFFER_SIZE_END = "</tns:BufferSize>";
	protected static final String TAG_OP_START = "<tns:op>";
	protected static final String TAG_OP_END = "</tns:op>";
	/**
	 * The op fields use the ccn2 prefix while the wrapper, token, offset and buffer-size tags use
	 * tns; nothing in this class declares either prefix, so both must be declared by the
	 * surrounding envelope from getSoapStart.
	 */
	protected static final String TAG_COMMAND_START = "<ccn2:Command>";
	protected static final String TAG_COMMAND_END = "</ccn2:Command>";
	protected static final String TAG_DATA_TRANSFER_DIRECTION_START = "<ccn2:DataTransferDirection>";
	protected static final String TAG_DATA_TRANSFER_DIRECTION_END = "</ccn2:DataTransferDirection>";
	protected static final String TAG_DEVICE_FILENAME_START = "<ccn2:DeviceFileName>";
	protected static final String TAG_DEVICE_FILENAME_END = "</ccn2:DeviceFileName>";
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

	@Override
	public String encode(BaseRequest request) {
		// Recorded on the inherited field before the null check, so a null request also replaces
		// any earlier one.
		this.request = request;
		StringBuilder builder = new StringBuilder();

		if (request != null) {
			// The cast fails with ClassCastException for other request types, and a request
			// without an operation throws NullPointerException at the first operation getter.
			DownloadChunkRequest downloadChunkRequest = (DownloadChunkRequest) request;
			IPSyncOperation operation = downloadChunkRequest.getOperation();

			builder.append(getSoapStart());
			builder.append(TAG_IPSYNC_DOWNLOAD_CHUNK_START);
			builder.append(TAG_TOKEN_START);
			builder.append(downloadChunkRequest.getConnectionToken());
			builder.append(TAG_TOKEN_END);
			// The op block carries all 13 operation fields in alphabetical order of element name,
			// and the order of these appends fixes the element order in the message; each value
			// goes in as its String.valueOf form.
			builder.append(TAG_OP_START);
			builder.append(TAG_COMMAND_START);
			builder.append(operation.getCommand());
			builder.append(TAG_COMMAND_END);
			builder.append(TAG_DATA_TRANSFER_DIRECTION_START);
			builder.append(operation.getDataTransferDirection());
			builder.append(TAG_DATA_TRANSFER_DIRECTION_END);
			builder.append(TAG_DEVICE_FILENAME_START);
			builder.append(operation.getDeviceFileName());
			builder.append(TAG_DEVICE_FILENAME_END);
			builder.append(TAG_DEVICE_FILESIZE_START);
			builder.append(operation.getDeviceFileSize());
			builder.append(TAG_DEVICE_FILESIZE_END);
			builder.append(TAG_IN_COMMAND_BYTES_START);
			builder.append(operation.getInCommandBytes());
			builder.append(TAG_IN_COMMAND_BYTES_END);
			builder.append(TAG_OPERATION_ID_START);
			builder.append(operation.getOperationId());
			builder.append(TAG_OPERATION_ID_END);
			builder.append(TAG_OPERATION_NAME_START);
			builder.append(operation.getOperationName());
			builder.append(TAG_OPERATION_NAME_END);
			builder.append(TAG_OPERATION_STATUS_START);
			builder.append(operation.getOperationStatus());
			builder.append(TAG_OPERATION_STATUS_END);
			builder.append(TAG_OUT_COMMAND_BYTES_START);
			builder.append(operation.getOutCommandBytes());
			builder.append(TAG_OUT_COMMAND_BYTES_END);
			builder.append(TAG_PROGRESS_PERCENTAGE_START);
			builder.append(operation.getProgressPercent());
			builder.append(TAG_PROGRESS_PERCENTAGE_END);
			builder.append(TAG_SERVICE_FILE_MD5_START);
			builder.append(operation.getServiceFileMD5());
			builder.append(TAG_SERVICE_FILE_MD5_END);
			builder.append(TAG_SERVICE_FILE_NAME_START);
			builder.append(operation.getServiceFileName());
			builder.append(TAG_SERVICE_FILE_NAME_END);
			builder.append(TAG_SERVICE_FILE_SIZE_START);
			builder.append(operation.getServiceFileSize());
			builder.append(TAG_SERVICE_FILE_SIZE_END);
			builder.append(TAG_OP_END);
			// Offset and buffer size follow the closing op tag as siblings of op inside
			// IPSyncDownloadChunk; e.g. offset 4096 and buffer size 1024 produce
			// <tns:Offset>4096</tns:Offset><tns:BufferSize>1024</tns:BufferSize>.
			builder.append(TAG_OFFSET_START);
			builder.append(downloadChunkRequest.getOffset());
			builder.append(TAG_OFFSET_END);
			builder.append(TAG_BUFFER_SIZE_START);
			builder.append(downloadChunkRequest.getBufferSize());
			builder.append(TAG_BUFFER_SIZE_END);
			builder.append(TAG_IPSYNC_DOWNLOAD_CHUNK_END);
			builder.append(getSoapEnd());
		}

		// Empty for a null request; otherwise the full envelope text.
		return builder.toString();
	}

	@Override
	public BaseResponse getResponse() {
		return response;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		// The response object exists only once this element opens; the result handler below casts
		// it, so the result element has to arrive inside this one.
		if (localName.equals("IPSyncDownloadChunkResponse")) {
			response = new DownloadChunkResponse();
		}

		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Runs for every closing element, so each element's text in the reply is logged at debug
		// level.
		Logger.debug("Download", "currVal: " +currVal);
		if (localName.equals("IPSyncDownloadChunkResult")) {
			DownloadChunkResponse downloadChunkResponse = (DownloadChunkResponse) response;
			// The result text is stored as a String with no parsing, unlike the integer results of
			// the device-name and picture codecs.
			downloadChunkResponse.setChunkResult(currVal);
		}

		super.endElement(uri, localName, name);
	}
}
