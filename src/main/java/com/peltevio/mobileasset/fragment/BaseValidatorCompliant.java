/*
 * A mutable value object that implements ValidatorCompliant, holding a field's label, value, id,
 * required flag and validator, with a setter for each.
 */
package com.peltevio.mobileasset.fragment;

public class BaseValidatorCompliant implements ValidatorCompliant {
	
	private String label;
	private Object value;
	private int id;
	/**
	 * The constructor leaves this unset, so getValidator returns null until setValidator is
	 * called.
	 */
	private Validator validator;
	private boolean required;
	
	/**
	 * The value is stored exactly as given, with no conversion or check.
	 */
	public BaseValidatorCompliant(String label, Object value, int id,
			boolean required){
		this.label= label;
		this.value=value;
		this.id=id;
		this.required=required;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public Validator getValidator() {
		return validator;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setValidator(Validator validator) {
		this.validator = validator;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

}
