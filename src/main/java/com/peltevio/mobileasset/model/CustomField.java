package com.peltevio.mobileasset.model;

/**
 * One custom field on the asset forms: its setting row, the value being edited and the default it
 * started from. Static fields are columns of the assets table (DCF_id 0); the others are stored as
 * DCF_value rows.
 */
public class CustomField
{

    private CustomFieldSetting customFieldSetting;
    private String value;
    private String defaultValue;
    private boolean isStatic;

    public CustomFieldSetting getCustomFieldSetting()
    {
        return customFieldSetting;
    }

    public void setCustomFieldSetting(CustomFieldSetting customFieldSetting)
    {
        this.customFieldSetting = customFieldSetting;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public boolean isStatic()
    {
        return isStatic;
    }

    public void setStatic(boolean isStatic)
    {
        this.isStatic = isStatic;
    }
}
