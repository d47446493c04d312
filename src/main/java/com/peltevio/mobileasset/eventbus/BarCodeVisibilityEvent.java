/*
 * Carries a single focused flag, which defaults to false.
 */
package com.peltevio.mobileasset.eventbus;

public class BarCodeVisibilityEvent {
    public boolean focused;
}
