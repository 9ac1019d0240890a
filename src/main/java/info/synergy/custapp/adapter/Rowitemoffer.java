/*
 * A `RowItem` for offers that adds nothing to the four inherited fields.
 */
package info.synergy.custapp.adapter;

import info.synergy.custapp.RowItem;

public class Rowitemoffer extends RowItem {

	public Rowitemoffer(String title, String desc, String Vspeed, String Dtime) {
		super(title, desc, Vspeed, Dtime);
	}

}
