/*
 * Plain serializable holder for a company's name, database name, group id and group name, all kept
 * as Strings with no checks.
 */
package com.peltevio.mobileasset.model;

import java.io.Serializable;

/**
 * Every field is a non-transient String, so all of them go into the serialized form.
 */
public class Company implements Serializable
{

    private String companyName;
    private String databaseName;
    /**
     * The group id is kept as a String, not a number.
     */
    private String groupId;
    private String groupName;

    public String getCompanyName()
    {
        return companyName;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setCompanyName(String companyName)
    {
        this.companyName = companyName;
    }

    public void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }
}
