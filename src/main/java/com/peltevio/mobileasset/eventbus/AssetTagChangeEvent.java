/*
 * Data holder with one public assetTag string, null until set.
 */
package com.peltevio.mobileasset.eventbus;

public class AssetTagChangeEvent {
    public String assetTag;
}
