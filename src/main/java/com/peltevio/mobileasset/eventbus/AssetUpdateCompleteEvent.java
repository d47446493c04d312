/*
 * Carries a single updateSuccess flag, false unless the sender sets it.
 */
package com.peltevio.mobileasset.eventbus;

public class AssetUpdateCompleteEvent {
    public boolean updateSuccess;
}
