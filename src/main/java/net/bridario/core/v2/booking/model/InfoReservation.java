package net.bridario.core.v2.booking.model;

/**
 * A label/value pair of a reservation: read from the index, and sent (as JSON "key"/"value") when
 * requesting one.
 */
public class InfoReservation {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
