/*
 * Contains no state; it is distinguishable only by its class.
 */
package com.peltevio.mobileasset.eventbus;

public class PinLoginFieldsEvent {
}
