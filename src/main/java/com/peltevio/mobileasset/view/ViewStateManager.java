/*
 * A view that exposes its id and a string value to read and set.
 */
package com.peltevio.mobileasset.view;

public interface ViewStateManager {
    int getId();
    void setValue(String value);
    String getValue();
}
