/*
 * Carries an optional checkoutType; the no-argument constructor leaves it at -1.
 */
package com.peltevio.mobileasset.eventbus;

public class AssetSavedEvent {
    public int checkoutType = -1;

    public AssetSavedEvent () {}

    public AssetSavedEvent (int checkoutType) {
        this.checkoutType = checkoutType;
    }
}
