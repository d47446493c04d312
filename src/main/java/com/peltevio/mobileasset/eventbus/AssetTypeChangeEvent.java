/*
 * Carries one int itemId; AssetTypeChangeEventBus stores it on receipt.
 */
package com.peltevio.mobileasset.eventbus;

public class AssetTypeChangeEvent {
    public int itemId;
}
