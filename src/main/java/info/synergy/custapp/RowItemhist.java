/*
 * Extends `RowItem` with a trip's status and rating text for the booking history list, storing
 * both exactly as given.
 */
package info.synergy.custapp;

public class RowItemhist extends RowItem {

	private String status;
	private String rate;

	public RowItemhist(String title, String desc, String Vspeed, String Dtime,
			String status, String rate) {
		super(title, desc, Vspeed, Dtime);
		this.status = status;
		this.rate = rate;
	}

	public String getstatus() {
		return status;
	}

	public String getRate() {
		return rate;
	}

}
