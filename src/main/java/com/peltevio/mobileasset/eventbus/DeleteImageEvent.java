/*
 * Carries one int position, zero unless the sender assigns it.
 */
package com.peltevio.mobileasset.eventbus;

public class DeleteImageEvent {
    public int position;
}
