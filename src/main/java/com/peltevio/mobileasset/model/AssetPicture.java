/*
 * Holds one picture record as a CoreObject: the image bytes, the owning asset id, the position,
 * the file name, status columns and guids, each stored under its column-name constant. Setters
 * write through setValue, and getters read the same key back, casting to byte[] or String where
 * needed.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class AssetPicture extends CoreObject
{
    /**
     * Each constant is both a column name and the key used in memory; PICTURE holds the raw image
     * as a byte array.
     */
    public static final String TABLE_NAME = "asset_picture";
    public static final String PICTURE_ID = "picture_id";
    public static final String PICTURE = "picture";
    public static final String ASSET_ID = "asset_id";
    public static final String PICTURE_POSITION = "picture_position";
    public static final String FILE_NAME = "file_name";
    public static final String RECORD_STATUS = "record_status";
    public static final String SYNC_STATUS = "sync_status";
    public static final String GUID = "guid";
    public static final String FORM_TYPE = "form_type";
    public static final String TRANS_GUID = "trans_guid";

    
    public int getPictureId()
    {
        return super.getIntValue(PICTURE_ID);
    }

    public void setPictureId(int pictureId)
    {
        super.setValue(PICTURE_ID, pictureId);
    }

    public byte[] getPicture()
    {
        // The cast needs the value under PICTURE to be a byte array or null; any other type throws
        // ClassCastException.
        return (byte[]) super.getValue(PICTURE);
    }

    public void setPicture(byte[] picture)
    {
        super.setValue(PICTURE, picture);
    }

    /**
     * Links the picture to its owning asset by int id.
     */
    public int getAssetId()
    {
        return super.getIntValue(ASSET_ID);
    }

    public void setAssetId(int assetId)
    {
        super.setValue(ASSET_ID, assetId);
    }

    /**
     * Position is an int with no bounds check, so callers decide how an asset's pictures are
     * ordered.
     */
    public int getPicturePosition()
    {
        return super.getIntValue(PICTURE_POSITION);
    }

    public void setPicturePosition(int picturePosition)
    {
        super.setValue(PICTURE_POSITION, picturePosition);
    }

    public String getFileName()
    {
        return (String) super.getValue(FILE_NAME);
    }

    public void setFileName(String fileName)
    {
        super.setValue(FILE_NAME, fileName);
    }

    /**
     * Record status and sync status are separate int keys, and this class checks no range on
     * either one.
     */
    public int getRecordStatus()
    {
        return super.getIntValue(RECORD_STATUS);
    }

    public void setRecordStatus(int recordStatus)
    {
        super.setValue(RECORD_STATUS, recordStatus);
    }

    public int getSyncStatus()
    {
        return super.getIntValue(SYNC_STATUS);
    }

    public void setSyncStatus(int syncStatus)
    {
        super.setValue(SYNC_STATUS, syncStatus);
    }

    public String getGuid()
    {
        return  (String) super.getValue(GUID);
    }

    public void setGuid(String guid)
    {
        super.setValue(GUID, guid);
    }

    public String getFormType()
    {
        return  (String) super.getValue(FORM_TYPE);
    }

    public void setFormType(String formType)
    {
        super.setValue(FORM_TYPE, formType);
    }

    /**
     * The setter comes before its getter here; the getter reads through getStringValue rather than
     * a cast.
     */
    public void setTransGuid(String transGuid)
    {
        super.setValue(TRANS_GUID, transGuid);
    }

    public String getTransGuid()
    {
        return super.getStringValue(TRANS_GUID);
    }

    /**
     * Returns null, so no key-column names come from this class.
     */
    public Set<String> getKeyNames()
    {
        return null;
    }

}
