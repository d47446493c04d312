/*
 * Holds the target site, target location and asset tag for a move in public fields, with getters
 * and setters that read and write those fields directly.
 */
package com.peltevio.mobileasset.model;

public class MoveData {
    public String toSite;
    public String toLocation;
    public String assetTag;

    public String getToSite() {
        return toSite;
    }

    public void setToSite(String toSite) {
        this.toSite = toSite;
    }

    public String getToLocation() {
        return toLocation;
    }

    public void setToLocation(String toLocation) {
        this.toLocation = toLocation;
    }

    public String getAssetTag() {
        return assetTag;
    }

    public void setAssetTag(String assetTag) {
        this.assetTag = assetTag;
    }

}
