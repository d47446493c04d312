/*
 * Holds a reservation's id and number as Strings in private fields, with plain getters and
 * setters.
 */
package com.peltevio.mobileasset.model;

public class Reservation {

    private String reservationId;
    private String reservationNumber;

    public String getReservationId() {
        return reservationId;
    }

    public String getReservationNumber() {
        return reservationNumber;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public void setReservationNumber(String reservationNumber) {
        this.reservationNumber = reservationNumber;
    }
}
