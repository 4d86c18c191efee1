package com.bravafen.engagement.model;

import java.util.Calendar;

/**
 * Appointment record. Equality and hash use only apptDateTime, apptId, dbId and email, so two
 * appointments that differ in any other field still compare equal.
 */
public class Appointment {
	private String firstName;

	private String lastName;

	private Calendar apptDateTime;

	private Calendar requestDateTime;

	private String preferredAssociate;

	private String preferredCommunication;

	private String language;

	private String phoneNbr;

	private String email;

	private int dbId;

	private int apptId;

	private int userId;

	private String location;

	/**
	 * Getter for the firstName.
	 * 
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * Setter for the firstName.
	 * 
	 * @param firstName
	 *            the firstName to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * Getter for the lastName.
	 * 
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * Setter for the lastName.
	 * 
	 * @param lastName
	 *            the lastName to set
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Getter for the apptDateTime.
	 * 
	 * @return the apptDateTime
	 */
	public Calendar getApptDateTime() {
		// The stored Calendar itself is returned, so changing it also changes this appointment's
		// hash and equality.
		return apptDateTime;
	}

	/**
	 * Setter for the apptDateTime.
	 * 
	 * @param apptDateTime
	 *            the apptDateTime to set
	 */
	public void setApptDateTime(Calendar apptDateTime) {
		this.apptDateTime = apptDateTime;
	}

	/**
	 * Getter for the requestDateTime.
	 * 
	 * @return the requestDateTime
	 */
	public Calendar getRequestDateTime() {
		return requestDateTime;
	}

	/**
	 * Setter for the requestDateTime.
	 * 
	 * @param requestDateTime
	 *            the requestDateTime to set
	 */
	public void setRequestDateTime(Calendar requestDateTime) {
		this.requestDateTime = requestDateTime;
	}

	/**
	 * Getter for the preferredAssociate.
	 * 
	 * @return the preferredAssociate
	 */
	public String getPreferredAssociate() {
		return preferredAssociate;
	}

	/**
	 * Setter for the preferredAssociate.
	 * 
	 * @param preferredAssociate
	 *            the preferredAssociate to set
	 */
	public void setPreferredAssociate(String preferredAssociate) {
		this.preferredAssociate = preferredAssociate;
	}

	/**
	 * Getter for the preferredCommunication.
	 * 
	 * @return the preferredCommunication
	 */
	public String getPreferredCommunication() {
		return preferredCommunication;
	}

	/**
	 * Setter for the preferredCommunication.
	 * 
	 * @param preferredCommunication
	 *            the preferredCommunication to set
	 */
	public void setPreferredCommunication(String preferredCommunication) {
		this.preferredCommunication = preferredCommunication;
	}

	/**
	 * Getter for the language.
	 * 
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Setter for the language.
	 * 
	 * @param language
	 *            the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Getter for the phoneNbr.
	 * 
	 * @return the phoneNbr
	 */
	public String getPhoneNbr() {
		return phoneNbr;
	}

	/**
	 * Setter for the phoneNbr.
	 * 
	 * @param phoneNbr
	 *            the phoneNbr to set
	 */
	public void setPhoneNbr(String phoneNbr) {
		this.phoneNbr = phoneNbr;
	}

	/**
	 * Getter for the email.
	 * 
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Setter for the email.
	 * 
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public int getApptId() {
		return apptId;
	}

	public void setApptId(int apptId) {
		this.apptId = apptId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Throws NullPointerException if apptDateTime was never set.
	 */
	public long getApptDate() {
		return apptDateTime.getTimeInMillis();
	}

	/**
	 * Wraps epoch milliseconds in a new Calendar in the default time zone; for example, 0 becomes
	 * midnight on 1 January 1970 UTC.
	 */
	public void setApptDate(long apptDate) {
		Calendar apptDateTime = Calendar.getInstance();
		apptDateTime.setTimeInMillis(apptDate);
		this.apptDateTime = apptDateTime;
	}

	/**
	 * Throws NullPointerException if requestDateTime was never set.
	 */
	public long getRequestDate() {
		return requestDateTime.getTimeInMillis();
	}

	/**
	 * Like setApptDate, this replaces the Calendar rather than changing the old one.
	 */
	public void setRequestDate(long requestDate) {
		Calendar requestDateTime = Calendar.getInstance();
		requestDateTime.setTimeInMillis(requestDate);
		this.requestDateTime = requestDateTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal appointments hash alike; a
		// null field adds 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((apptDateTime == null) ? 0 : apptDateTime.hashCode());
		result = prime * result + apptId;
		result = prime * result + dbId;
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance is never equal to an Appointment.
		if (getClass() != obj.getClass())
			return false;
		Appointment other = (Appointment) obj;
		// Calendar.equals also compares time zone and week settings, so the same instant held in
		// two zones is not equal.
		if (apptDateTime == null) {
			if (other.apptDateTime != null)
				return false;
		} else if (!apptDateTime.equals(other.apptDateTime))
			return false;
		if (apptId != other.apptId)
			return false;
		if (dbId != other.dbId)
			return false;
		if (email == null) {
			if (other.email != null)
				return false;
		} else if (!email.equals(other.email))
			return false;
		return true;
	}

}
