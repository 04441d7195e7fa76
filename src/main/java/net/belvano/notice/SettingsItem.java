/*
 * Mutable row model for SettingsAdapter, holding title and description text, a viewType and
 * notiType fixed at construction, and a checked flag the adapter flips.
 */
package net.belvano.notice;

public class SettingsItem {
	String title;
	String desc;
	int viewType;
	/**
	 * SettingsAdapter adds this into the saved combined type when the item is checked and sits at
	 * index 2 or later.
	 */
	int notiType;
	boolean checked;

	public SettingsItem(String title, String desc, int viewType, int notiType, boolean checked) {
		this.title = title;
		this.desc = desc;
		this.viewType = viewType;
		this.notiType = notiType;
		this.checked = checked;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getViewType() { return viewType; }
	public int getNotiType() { return notiType; }
	public boolean getChecked() {
		return checked;
	}
	public void setChecked(boolean checked) { this.checked = checked; }
}
