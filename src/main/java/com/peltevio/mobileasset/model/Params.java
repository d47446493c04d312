/*
 * Typed accessors for the settings row of the parms table, held in a CoreObject. Each getter and
 * setter reads or writes the value under one column-name constant, either as an int through
 * getIntValue or as a String through getStringValue. On/off settings such as linking_on are stored
 * as ints, and ModelInitializer treats a linking_on value of 1 as on. The two prompt-time keys
 * have getters only.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Params extends CoreObject {

    public static final String TABLE_NAME = "parms";

    public static final String DEFAULT_SITE_ID = "default_site_id";
    public static final String TO_SITE_ID = "to_site_id";
    public static final String ALLOW_NEGATIVE = "allow_negative";
    public static final String AUDIT_ON = "audit_on";
    public static final String PRINT_LABELS = "print_labels";
    public static final String PRINT_TEXT = "print_text";
    public static final String LINKING_ON = "linking_on";
    public static final String EDIT_ASSET_TYPE_FIELDS = "edit_asset_type_fields";
    public static final String ALLOW_DUPLICATE_SN = "allow_duplicate_sn";
    public static final String PC_CURRENT_CULTURE = "pc_current_culture";
    public static final String SYNC_DATE = "sync_date";

    public static final String DUE_DATE_ON_NEXT_WEEK_DAY = "due_date_on_next_week_day";
    public static final String CHECKOUT_USE_WEEK_DAYS = "checkout_use_week_days";

    public static final String RESERVATION_ON = "reservation_on";
    public static final String MAX_PICTURES = "max_pictures";
    public static final String REQUIRE_SIGNATURE = "require_signature";
    public static final String DECIMAL_PLACES = "decimal_places";
    public static final String PROMPT_UPLOAD_TIME = "prompt_upload_time";
    public static final String PROMPT_FULL_SYNC_TIME = "prompt_full_sync_time";

    /**
     * getAudioOn and setAudioOn read and write the value stored under AUDIT_ON.
     */
    public int getAudioOn() {
        return getIntValue(AUDIT_ON);
    }

    public void setAudioOn(int paramPC_AudioOn) {
        setValue(AUDIT_ON, paramPC_AudioOn);
    }

    /**
     * The sync date is kept and returned as the stored String; nothing here parses it.
     */
    public String getSyncDate() {
        return getStringValue(SYNC_DATE);
    }

    public void setSyncDate(String syncDate) {
        setValue(SYNC_DATE, syncDate);
    }

    /**
     * The default and target site ids are stored as plain ints, with no check that the site
     * exists.
     */
    public int getDefaultSiteId() {
        return getIntValue(DEFAULT_SITE_ID);
    }

    public void setDefaultSiteId(int defaultSiteId) {
        setValue(DEFAULT_SITE_ID, defaultSiteId);
    }

    public int getToSiteId() {
        return getIntValue(TO_SITE_ID);
    }

    public void setToSiteId(int toSiteid) {
        setValue(TO_SITE_ID, toSiteid);
    }

    public int getAllowNegative() {
        return getIntValue(ALLOW_NEGATIVE);
    }

    public void setAllowNegative(int paramPC_AllowNegative) {
        setValue(ALLOW_NEGATIVE, paramPC_AllowNegative);
    }

    public int getPrintLabels() {
        return getIntValue(PRINT_LABELS);
    }

    public void setPrintLabels(int paramPC_PrintLabels) {
        setValue(PRINT_LABELS, paramPC_PrintLabels);
    }

    public int getPrintText() {
        return getIntValue(PRINT_TEXT);
    }

    public void setPrintText(int paramPC_PrintText) {
        setValue(PRINT_TEXT, paramPC_PrintText);
    }

    /**
     * ModelInitializer reads this value for each matched privilege; when it is 1, the audit key
     * also adds the grant_audit menu item.
     */
    public int getLinkingOn() {
        return getIntValue(LINKING_ON);
    }

    public void setLinkingOn(int paramPC_LinkingOn) {
        setValue(LINKING_ON, paramPC_LinkingOn);
    }

    public int getEditAssetTypeFields() {
        return getIntValue(EDIT_ASSET_TYPE_FIELDS);
    }

    public void setEditAssetTypeFields(int paramPC_LinkingOn) {
        setValue(EDIT_ASSET_TYPE_FIELDS, paramPC_LinkingOn);
    }

    public int getAllowDuplicateSn() {
        return getIntValue(ALLOW_DUPLICATE_SN);
    }

    public void setAllowDuplicateSn(int paramPC_DuplicateSN) {
        setValue(ALLOW_DUPLICATE_SN, paramPC_DuplicateSN);
    }

    /**
     * The culture setting is kept as a String under pc_current_culture.
     */
    public String getPcCurrentCulture() {
        return getStringValue(PC_CURRENT_CULTURE);
    }

    public void setPcCurrentCulture(String pcCurrentCulture) {
        this.setValue(PC_CURRENT_CULTURE, pcCurrentCulture);
    }

    public int getDueDateOnNextWeekDay() {
        return getIntValue(DUE_DATE_ON_NEXT_WEEK_DAY);
    }

    public void setDueDateOnNextWeekDay(int dueDateOnNextWeekDay) {
        this.setValue(DUE_DATE_ON_NEXT_WEEK_DAY, dueDateOnNextWeekDay);
    }

    public int getCheckOutUseWeekDays() {
        return getIntValue(CHECKOUT_USE_WEEK_DAYS);
    }

    public void setCheckOutUseWeekDays(int checkOutUseWeekDays) {
        this.setValue(CHECKOUT_USE_WEEK_DAYS, checkOutUseWeekDays);
    }

    public int getReservationOn() {
        return getIntValue(RESERVATION_ON);
    }

    public void setReservationOn(int reservationOn) {
        this.setValue(RESERVATION_ON, reservationOn);
    }

    public void setMaxPictures(int maxPictures) {
        setValue(MAX_PICTURES, maxPictures);
    }

    public int getMaxPictures() {
        return getIntValue(MAX_PICTURES);
    }

    /**
     * Unlike the int settings around it, require_signature is stored and returned as a String.
     */
    public void setRequireSignature(String requireSignature) {
        setValue(REQUIRE_SIGNATURE, requireSignature);
    }

    public String getRequireSignature() {
        return getStringValue(REQUIRE_SIGNATURE);
    }

    /**
     * No range check is made, so any int, including a negative one, is stored as given.
     */
    public void setDecimalPlaces(int decimalPlaces) {
        setValue(DECIMAL_PLACES, decimalPlaces);
    }

    public int getDecimalPlaces() {
        return getIntValue(DECIMAL_PLACES);
    }

    /**
     * The two prompt-time keys have no setters in this class, so their values are whatever was
     * loaded into the object.
     */
    public int getPromptUploadTime() {
        return getIntValue(PROMPT_UPLOAD_TIME);
    }

    public int getPromptFullSyncTime() {
        return getIntValue(PROMPT_FULL_SYNC_TIME);
    }

    @Override
    public Set<String> getKeyNames() {
        return null;
    }
}
