/*
 * Holds a site's int id and its name in a CoreObject under site_id and site_name.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Site extends CoreObject {

    public static final String TABLE_NAME = "sites";

    public static final String SITE_ID = "site_id";
    public static final String SITE_NAME = "site_name";

    public int getSiteId() {
        return getIntValue(SITE_ID);
    }

    public void setSiteId(int siteId) {
        setValue(SITE_ID, siteId);
    }

    /**
     * Casts with (String) instead of calling getStringValue, so a non-String value under SITE_NAME
     * throws ClassCastException.
     */
    public String getSiteName() {
        return (String) getValue(SITE_NAME);
    }

    public void setSiteName(String siteName) {
        setValue(SITE_NAME, siteName);
    }

    @Override
    public Set<String> getKeyNames() {
        return null;
    }

}
