/*
 * Read-only view of a schedule row kept in a CoreObject. The ids are read as ints, and the
 * maintenance description and schedule date as Strings, each under its column-name constant.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Schedule extends CoreObject {

    public static final String TABLE_NAME = "schedule";

    public static final String SCHEDULE_ID = "schedule_id";
    public static final String ASSET_ID = "asset_id";
    public static final String MAINT_DESCRIPTION = "maint_description";
    public static final String SCHEDULE_DATE = "schedule_date";
    public static final String SCHEDULE_NOTE_ID = "schedule_note_id";

    public int getScheduleId() {
        return getIntValue(SCHEDULE_ID);
    }

    public int getAssetId() {
        return getIntValue(ASSET_ID);
    }

    public String getMaintDescription() {
        return getStringValue(MAINT_DESCRIPTION);
    }

    /**
     * Returns the stored String as it is; nothing here parses the date.
     */
    public String getScheduleDate() {
        return getStringValue(SCHEDULE_DATE);
    }

    public int getScheduleNoteId() {
        return getIntValue(SCHEDULE_NOTE_ID);
    }

    @Override
    public Set<String> getKeyNames() {
        return null;
    }
}
