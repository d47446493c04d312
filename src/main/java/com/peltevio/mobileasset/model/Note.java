/*
 * Typed read-only view of a notes row kept in a CoreObject. Each getter reads the value under one
 * column-name constant through getIntValue or getStringValue, and the class defines no setters.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Note extends CoreObject {

    public static final String TABLE_NAME = "notes";

    public static final String NOTE_ID = "note_id";
    /**
     * Key for a note's table_name column; it is distinct from TABLE_NAME, which names the notes
     * table itself.
     */
    public static final String TRANS_TABLE_NAME = "table_name";
    public static final String NOTE_DATE = "note_date";
    public static final String NOTE_TEXT = "note_text";
    public static final String NOTE_USER_ID = "note_user_id";
    public static final String GUID = "guid";
    public static final String SYNC_STATUS = "sync_status";

    public int getNoteId() {
        return getIntValue(NOTE_ID);
    }

    public String getTableName() {
        return getStringValue(TRANS_TABLE_NAME);
    }

    public String getNoteDate() {
        return getStringValue(NOTE_DATE);
    }

    public String getNoteText() {
        return getStringValue(NOTE_TEXT);
    }

    public int getNoteUserId() {
        return getIntValue(NOTE_USER_ID);
    }

    public String getGuid() {
        return getStringValue(GUID);
    }

    public int getSyncStatus() {
        return getIntValue(SYNC_STATUS);
    }

    @Override
    public Set<String> getKeyNames() {
        return null;
    }
}
