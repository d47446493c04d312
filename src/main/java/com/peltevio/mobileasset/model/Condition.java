/*
 * Holds one condition lookup row, an int id and a text description, as a CoreObject keyed by the
 * column-name constants.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class Condition extends CoreObject
{

    public static final String TABLE_NAME = "condition";
    public static final String CONDITION_ID = "condition_id";
    public static final String DESCRIPTION = "description";

    public int getConditionId()
    {
        return super.getIntValue(CONDITION_ID);
    }

    public void setConditionId(int conditionId)
    {
        super.setValue(CONDITION_ID, conditionId);
    }

    /**
     * Reads through getStringValue, while its setter writes to the same DESCRIPTION key.
     */
    public String getConditinDescription()
    {
        return super.getStringValue(DESCRIPTION);
    }

    public void setConditionDescription(String description)
    {
        super.setValue(DESCRIPTION, description);
    }

    /**
     * Returns null, so this class reports no key-column names.
     */
    public Set<String> getKeyNames()
    {
        return null;
    }
}
