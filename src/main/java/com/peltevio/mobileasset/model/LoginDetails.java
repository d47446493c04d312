/*
 * Carries the login form's entries as four strings set one by one; being Serializable, an instance
 * can be stored as a whole, such as in saved state.
 */
package com.peltevio.mobileasset.model;

import java.io.Serializable;

/**
 * What the user typed on the full login form, kept for the database login that follows.
 */
public class LoginDetails implements Serializable
{
    /**
     * A fixed version keeps instances saved earlier readable while the field names and types stay
     * the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each field stays null until its setter runs; nothing here trims or checks the text.
     */
    private String username;
    private String password;
    private String deviceName;
    private String serviceUrl;

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public void setServiceUrl(String serviceUrl)
    {
        this.serviceUrl = serviceUrl;
    }
}
