/*
 * Holds one reservation: its owner, its status code, its date both as a Unix value and as display
 * strings, and the label/value pairs in mInfoReservation. The setters store values as given;
 * nothing here keeps dateUnix and the date and time strings in step, so whoever fills the object
 * must.
 */
package net.bridario.core.v2.booking.model;

import java.util.ArrayList;

/**
 * One reservation of the user, as listed by /api/booking/index. Status 3 means cancelled.
 */
public class UserBooking {

	private String userBooking;
	private int codeStatus;
	private int oldCodeStatus;
	private long dateUnix;
	private String date;
	private String time;
	private String idUser;
	private String id;
	/**
	 * Starts as an empty list rather than null, so a booking read without info pairs can be
	 * iterated or added to without a null check.
	 */
	private ArrayList<InfoReservation> mInfoReservation = new ArrayList<InfoReservation>();

	public String getUserBooking() {
		return userBooking;
	}

	public void setUserBooking(String userBooking) {
		this.userBooking = userBooking;
	}

	public int getCodeStatus() {
		return codeStatus;
	}

	public void setCodeStatus(int codeStatus) {
		this.codeStatus = codeStatus;
	}

	public void setOldCodeStatus(int oldCodeStatus) {
		this.oldCodeStatus = oldCodeStatus;
	}

	public long getDateUnix() {
		return dateUnix;
	}

	public void setDateUnix(long dateUnix) {
		this.dateUnix = dateUnix;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<InfoReservation> getmInfoReservation() {
		return mInfoReservation;
	}

	public void setmInfoReservation(ArrayList<InfoReservation> mInfoReservation) {
		this.mInfoReservation = mInfoReservation;
	}
}
