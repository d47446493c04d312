/*
 * Holds the state of one sync operation as text: its identity and status, the command and transfer
 * direction, file names and sizes on the device and service sides, byte counts, progress and an
 * MD5 value. Every field is a String with no parsing or validation, and each getter returns null
 * until its setter has been called.
 */
package com.peltevio.mobileasset.model;

public class IPSyncOperation {
	/**
	 * Operation id, name and status are free text; no set of allowed values is enforced here.
	 */
	private String operationId;
	private String operationName;
	private String operationStatus;
	
	private String command;
	private String dataTransferDirection;
	private String deviceFileName;
	/**
	 * Sizes, byte counts and progress are stored as text, so a caller doing arithmetic must parse
	 * them and handle null or non-numeric values itself.
	 */
	private String deviceFileSize;
	private String inCommandBytes;
	private String outCommandBytes;
	private String progressPercent;
	/**
	 * Checksum of the service file, kept exactly as given; nothing here computes or compares it.
	 */
	private String serviceFileMD5;
	private String serviceFileName;
	private String serviceFileSize;
	public String getCommand() {
		return command;
	}
	public String getDataTransferDirection() {
		return dataTransferDirection;
	}
	public String getDeviceFileName() {
		return deviceFileName;
	}
	public String getDeviceFileSize() {
		return deviceFileSize;
	}
	public String getInCommandBytes() {
		return inCommandBytes;
	}
	public String getOperationId() {
		return operationId;
	}
	public String getOperationName() {
		return operationName;
	}
	public String getOperationStatus() {
		return operationStatus;
	}
	public String getOutCommandBytes() {
		return outCommandBytes;
	}
	public String getProgressPercent() {
		return progressPercent;
	}
	public String getServiceFileMD5() {
		return serviceFileMD5;
	}
	public String getServiceFileName() {
		return serviceFileName;
	}
	public String getServiceFileSize() {
		return serviceFileSize;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public void setDataTransferDirection(String dataTransferDirection) {
		this.dataTransferDirection = dataTransferDirection;
	}
	public void setDeviceFileName(String deviceFileName) {
		this.deviceFileName = deviceFileName;
	}
	public void setDeviceFileSize(String deviceFileSize) {
		this.deviceFileSize = deviceFileSize;
	}
	public void setInCommandBytes(String inCommandBytes) {
		this.inCommandBytes = inCommandBytes;
	}
	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
	public void setOperationStatus(String operationStatus) {
		this.operationStatus = operationStatus;
	}
	public void setOutCommandBytes(String outCommandBytes) {
		this.outCommandBytes = outCommandBytes;
	}
	public void setProgressPercent(String progressPercent) {
		this.progressPercent = progressPercent;
	}
	public void setServiceFileMD5(String serviceFileMD5) {
		this.serviceFileMD5 = serviceFileMD5;
	}
	public void setServiceFileName(String serviceFileName) {
		this.serviceFileName = serviceFileName;
	}
	public void setServiceFileSize(String serviceFileSize) {
		this.serviceFileSize = serviceFileSize;
	}
}
