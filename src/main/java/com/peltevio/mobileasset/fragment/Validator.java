/*
 * Contract for deciding whether a ValidatorCompliant field's value passes.
 */
package com.peltevio.mobileasset.fragment;

/**
 * Validation service.
 * 
 */
public interface Validator {

	boolean validate(ValidatorCompliant validatorCompliantField);

}
