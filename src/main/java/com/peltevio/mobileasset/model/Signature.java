/*
 * Holds one signature row in a CoreObject: the image as a byte array, the signer's name, record
 * and sync status ints and a guid, each read and written under its column-name constant.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Signature extends CoreObject {

    public static final String TABLE_NAME = "signature";

    public static final String SIGNATURE_ID = "signature_id";
    public static final String SIGNED_BY = "signed_by";
    public static final String SIGNATURE = "signature";
    public static final String SYNC_STATUS = "sync_status";
    public static final String RECORD_STATUS = "record_status";
    public static final String GUID = "guid";

    @Override
    public Set<String> getKeyNames() {
        return null;
    }

    /**
     * Casts the stored value straight to byte[], so only a byte array or null may be stored under
     * SIGNATURE; a value of any other type makes this throw ClassCastException.
     */
    public byte[] getSignature() {
        return (byte[]) getValue(SIGNATURE);
    }

    public void setSignature(byte[] signImg) {
        setValue(SIGNATURE, signImg);
    }

    public String getSignedBy() {
        return getStringValue(SIGNED_BY);
    }

    public void setSignedBy(String signedBy) {
        setValue(SIGNED_BY, signedBy);
    }

    public int getRecordStatus() {
        return getIntValue(RECORD_STATUS);
    }

    public void setRecordStatus(int recordStatus) {
        setValue(RECORD_STATUS, recordStatus);
    }

    public int getSignatureId() {
        return getIntValue(SIGNATURE_ID);
    }

    public void setSignatureId(int signatureId) {
        setValue(SIGNATURE_ID, signatureId);
    }

    public int getSyncStatus() {
        return getIntValue(SYNC_STATUS);
    }

    public void setSyncStatus(int syncStatus) {
        setValue(SYNC_STATUS, syncStatus);
    }


    public String getGuid() {
        return getStringValue(GUID);
    }

    public void setGuid(String guid) {
        setValue(GUID, guid);
    }
}
