package net.bridario.core.v2.booking.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One field of the reservation form. The type ("date", "time", "datetime" or "choice") picks the
 * picker the form opens; params are the entries of a choice field. A fixed date field allows no
 * past dates.
 */
public class BookingField {

	private String name;
	private String type;
	private boolean required;
	private boolean fixed;
	private ArrayList<String> mParams = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public List<String> getmParams() {
		return mParams;
	}

	public void setmParams(ArrayList<String> mParams) {
		this.mParams = mParams;
	}
}
