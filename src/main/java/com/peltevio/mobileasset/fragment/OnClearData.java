/*
 * Callback for clearing the data of one tab, chosen by its index.
 */
package com.peltevio.mobileasset.fragment;

public interface OnClearData {
    void clearData(int tabIndex);
}
