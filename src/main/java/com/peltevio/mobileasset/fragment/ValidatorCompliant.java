/*
 * Field contract exposing value, label, required flag, id and Validator.
 */
package com.peltevio.mobileasset.fragment;

public interface ValidatorCompliant {
	Object getValue();

	String getLabel();

	Validator getValidator();

	boolean isRequired();

	int getId();

}
