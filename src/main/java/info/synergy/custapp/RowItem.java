/*
 * Holds four text values for one list row: title, desc, Vspeed and Dtime. Vspeed is read and set
 * through getSpeed and setSpeed, and Dtime through getTime and setTime. toString returns only the
 * title, so any view that falls back on toString shows just the title.
 */
package info.synergy.custapp;

public class RowItem {

	private String title;
	private String desc;
	private String Vspeed;
	private String Dtime;

	public RowItem(String title, String desc, String Vspeed, String Dtime) {
		this.title = title;
		this.desc = desc;
		this.Vspeed = Vspeed;
		this.Dtime = Dtime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSpeed() {
		return Vspeed;
	}

	public void setSpeed(String Speed) {
		this.Vspeed = Speed;
	}

	public String getTime() {
		return Dtime;
	}

	public void setTime(String time) {
		this.Dtime = time;
	}

	@Override
	public String toString() {
		return title;
	}

}
