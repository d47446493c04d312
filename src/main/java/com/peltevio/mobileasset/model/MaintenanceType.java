/*
 * Read-only wrapper over a maintenance type's keyed values: id, short description, note id, update
 * date, guid and sync status. It has no setters, so the values must already be in the inherited
 * store when the getters run.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class MaintenanceType extends CoreObject {
	
	public static final String TABLE_NAME = "maintenance_types";
	public static final String MAINTENANCE_ID = "maintenance_id", MAINT_SHORTNAME_DESC = "maint_shortname_desc", MAINT_NOTE_ID = "maint_note_id";
	public static final String DATE_UPDATED = "date_updated", GUID = "guid", SYNC_STATUS = "sync_status";

	@Override
	public Set<String> getKeyNames() {
		return null;
	}
	
	public int getMaintenanceId(){
		return getIntValue(MAINTENANCE_ID);
	}
	
	public String getMainShortDescription(){
		return getStringValue(MAINT_SHORTNAME_DESC);
	}
	
	public int getMaintenanceNoteId(){
		return getIntValue(MAINT_NOTE_ID);
	}

	/**
	 * Returns the date as stored text; no parsing happens here.
	 */
	public String getUpdatedDate(){
		return getStringValue(DATE_UPDATED);
	}
	
	public String getGuid(){
		return getStringValue(GUID);
	}
	
	public int getSyncStatus(){
		return getIntValue(SYNC_STATUS);
	}
}
