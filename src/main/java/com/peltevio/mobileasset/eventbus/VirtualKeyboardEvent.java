/*
 * Carries one visible flag, which defaults to false.
 */
package com.peltevio.mobileasset.eventbus;

public class VirtualKeyboardEvent {
    public boolean visible;
}
