/*
 * Carries a contentId, which must be given when constructing it.
 */
package com.peltevio.mobileasset.eventbus;

public class RemoveFragmentEvent {
    public int contentId;

    // Constructor
    public RemoveFragmentEvent(int contentId) {
        this.contentId = contentId;
    }
}
