/*
 * Serializable data holder for a lookup request. nextFieldId defaults to -1, while every other
 * field starts at zero or null.
 */
package com.peltevio.mobileasset.eventbus;

import java.io.Serializable;
import java.util.ArrayList;

public class LookupEvent implements Serializable {

    public int lookupId;
    public String[] whereArgs;
    public String whereCondition;
    public int nextFieldId = -1;
    public int[] lookupFieldIds;
    public ArrayList<String> databaseValues;
    public String searchTerm;
    public ArrayList<String> userValues;
    public int reqCode; //distinguishes callers that start the same lookup

}
