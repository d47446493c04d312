/*
 * Pairs an int assetId with an AssetData; they start as zero and null.
 */
package com.peltevio.mobileasset.eventbus;

import com.peltevio.mobileasset.model.AssetData;

public class AssetFoundEvent {
    public int assetId;
    public AssetData assetData;
}
