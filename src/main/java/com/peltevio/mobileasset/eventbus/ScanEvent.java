/*
 * Data holder with two field ids and an initiator string; toString omits scanInitiator.
 */
package com.peltevio.mobileasset.eventbus;

public class ScanEvent {

    public int fieldId;
    public int nextFieldId;
    public String scanInitiator;

    @Override
    public String toString() {
        return "ScanEvent [fieldId=" + fieldId + ", nextFieldId=" + nextFieldId + "]";
    }

}
