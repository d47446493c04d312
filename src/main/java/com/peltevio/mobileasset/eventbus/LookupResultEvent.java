/*
 * Data holder for a lookup outcome. toString reports only lookupResult and initiator, leaving the
 * other five fields out.
 */
package com.peltevio.mobileasset.eventbus;

import java.util.HashMap;

public class LookupResultEvent {

    public HashMap<String, Object> lookupResult;
    public int lookupId;
    public int nextFieldId;
    public String initiator;
    public int[] lookupFieldIds;
    public boolean customLookup;
    public String lookupValue;

    @Override
    public String toString() {
        return "LookupResultEvent [lookupResult=" + lookupResult + ", initiator=" + initiator + "]";
    }

}
