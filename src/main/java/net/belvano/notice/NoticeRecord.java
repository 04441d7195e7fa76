/*
 * Holds one notice conversation as plain strings, with paired upper-case getters and setters that
 * store and return values unchanged, with no checks or conversion; NoticeListAdapter reads the
 * contents, sender flag, both user ids and picture path when binding a row.
 */
package net.belvano.notice;

public class NoticeRecord {
	/**
	 * Fields have no access modifier, so other classes in net.belvano.notice can also read and
	 * write them directly.
	 */
	String msgSrno;
	String userSrno;
	String appSrno;
	String contents;
	String sendUserId;
	String receiveUserId;
	/**
	 * Date-time values are kept as the text they were given; nothing here parses them.
	 */
	String sendDttm;
	String readDttm;
	String deleteDttm;
	String sendContents;
	/**
	 * NoticeListAdapter treats only "Y" as sent by the local user; any other value counts as
	 * received.
	 */
	String isSender;
	String picPath;
	
	public String getMSG_SRNO() {
		return msgSrno;
	}
	public void setMSG_SRNO(String msgSrno) {
		this.msgSrno = msgSrno;
	}
	public String getUSER_SRNO() {
		return userSrno;
	}
	public void setUSER_SRNO(String userSrno) {
		this.userSrno = userSrno;
	}
	public String getAPP_SRNO() {
		return appSrno;
	}
	public void setAPP_SRNO(String appSrno) {
		this.appSrno = appSrno;
	}
	public String getCONTENTS() {
		return contents;
	}
	public void setCONTENTS(String contents) {
		this.contents = contents;
	}
	public String getSEND_USER_ID() {
		return sendUserId;
	}
	public void setSEND_USER_ID(String sendUserId) {
		this.sendUserId = sendUserId;
	}
	public String getRECEIVE_USER_ID() {
		return receiveUserId;
	}
	public void setRECEIVE_USER_ID(String receiveUserId) {
		this.receiveUserId = receiveUserId;
	}
	public String getSEND_DTTM() {
		return sendDttm;
	}
	public void setSEND_DTTM(String sendDttm) {
		this.sendDttm = sendDttm;
	}
	public String getREAD_DTTM() {
		return readDttm;
	}
	public void setREAD_DTTM(String readDttm) {
		this.readDttm = readDttm;
	}
	public String getDELETE_DTTM() {
		return deleteDttm;
	}
	public void setDELETE_DTTM(String deleteDttm) {
		this.deleteDttm = deleteDttm;
	}
	public String getSEND_CONTENTS() {
		return sendContents;
	}
	public void setSEND_CONTENTS(String sendContents) {
		this.sendContents = sendContents;
	}
	public String getIS_SENDER() {
		return isSender;
	}
	public void setIS_SENDER(String isSender) {
		this.isSender = isSender;
	}
	public String getPIC_PATH() {
		return picPath;
	}
	public void setPIC_PATH(String picPath) {
		this.picPath = picPath;
	}
	
	
}
