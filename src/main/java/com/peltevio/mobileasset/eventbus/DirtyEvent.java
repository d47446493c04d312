/*
 * Field-less class; only its type distinguishes it from other events.
 */
package com.peltevio.mobileasset.eventbus;

public class DirtyEvent {
}
