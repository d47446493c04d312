/*
 * Plain holder that links a transaction id to a signature id, along with record status, company,
 * processed flag, guid and sync status. Unlike the CoreObject models, it keeps values in its own
 * fields, and every accessor is private, so only code inside this class can call them.
 */
package com.peltevio.mobileasset.model;

public class TransactionToSignature {

	private int    transactionId;
	private int    signatureId;
	private int    recordStatus;
	private int    companyId;
	/**
	 * processed is a boolean, while the other status fields are int codes.
	 */
	private boolean processed;
	private String guid;
	private int    syncStatus;

	private int getTransactionId() {
		return transactionId;
	}
	private void setTransactionId( int val ) {
		transactionId = val;
	}

	private int getSignatureId() {
		return signatureId;
	}
	private void setSignatureId( int val ) {
		signatureId = val;
	}

	private int getRecordStatus() {
		return recordStatus;
	}
	private void setRecordStatus( int val ) {
		recordStatus = val;
	}

	private int getCompanyId() {
		return companyId;
	}
	private void setCompanyId( int val ) {
		companyId = val;
	}

	private boolean isProcessed() {
		return processed;
	}
	private void setProcessed( boolean val ) {
		processed = val;
	}

	private String getGuid() {
		return guid;
	}
	private void setGuid( String val ) {
		guid = val;
	}

	private int getSyncStatus() {
		return syncStatus;
	}
	private void setSyncStatus( int val ) {
		syncStatus = val;
	}

}
