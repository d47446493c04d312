/*
 * Mutable holder that splits a time span into days, hours and minutes.
 */
package com.peltevio.mobileasset.model;

public class Duration {
	public int minutes = 0;
	public int hours = 0;
	public int days = 0;
}
