/*
 * Two strings for each returned asset, set and read through plain accessors; both stay null until
 * set, and nothing here formats or checks them.
 */
package com.peltevio.mobileasset.print;

/**
 * One asset line of a check-in receipt.
 */
public class CheckinReceiptInfo {

    private String assetTag;
    private String assetDescription;

    public String getAssetTag() {
        return assetTag;
    }

    public void setAssetTag(String assetTag) {
        this.assetTag = assetTag;
    }

    public String getAssetDescription() {
        return assetDescription;
    }

    public void setAssetDescription(String assetDescription) {
        this.assetDescription = assetDescription;
    }
}
