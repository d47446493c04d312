/*
 * Serializable holder of checkout details: reservation, due and available dates as strings,
 * customer, employee, location and site ids.
 */
package com.peltevio.mobileasset.model;

import java.io.Serializable;

public class AdvancedCheckoutInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int ReservationId;
	public String dueDateTime;
	public int customerId;
	public int employeeId;
	public Boolean checkout;
	public String locationId;
	public String siteId;
	public String avaiableDate;
}
