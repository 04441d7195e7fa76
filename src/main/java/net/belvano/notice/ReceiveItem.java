/*
 * Mutable holder for one received notice: the title, description and image path that
 * ReceiveAdapter shows, plus a date, goUrl and msgSq kept as text.
 */
package net.belvano.notice;

public class ReceiveItem {
	String title;
	String desc;
	String path;
	String date;
	String goUrl;
	String msgSq;

	public ReceiveItem () { }

	/**
	 * Sets only these three fields; date, goUrl and msgSq stay null until their setters run.
	 */
	public ReceiveItem(String title, String desc, String path) {
		this.title = title;
		this.desc = desc;
		this.path = path;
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
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getGoUrl() {
		return goUrl;
	}
	public void setGoUrl(String url) {
		this.goUrl = url;
	}
	public String getMsgSq() {
		return msgSq;
	}
	public void setMsgSq(String msgSq) {
		this.msgSq = msgSq;
	}
}
