/*
 * Read-only holder for one one-to-one chat message, with sender and receiver ids, an IS_SENDER
 * flag, a delete stamp and a picture path. The integer serial numbers are returned as strings, so
 * an unfilled one reads "0" rather than null.
 */
package net.belvano.s0.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class One2OneData {
	private int MSG_SRNO;
	private int USER_SRNO;
	private int APP_SRNO;
	private String TITLE;
	private String SEND_CONTENTS;
	private String SEND_USER_ID;
	private String RECEIVE_USER_ID;
	private String SEND_DTTM;
	private String READ_DTTM;
	private String IS_SENDER;
	private String DELETE_DTTM;
	private String PIC_PATH;

	public String getMsgSrno() {
		return String.valueOf(MSG_SRNO);}
	public String getUserSrno() {
		return String.valueOf(USER_SRNO);}
	public String getAppSrno() {
		return String.valueOf(APP_SRNO);}
	public String getTitle() {
		return TITLE;}
	public String getContents() {
		return SEND_CONTENTS;}
	public String getSendUserID() {
		return SEND_USER_ID;}
	public String getReceiveUserID() {
		return RECEIVE_USER_ID;}
	public String getReadDttm() {
		return READ_DTTM;}
	/**
	 * Only the send stamp is reformatted, from yyyyMMddHHmmss to MM/dd HH:mm, while READ_DTTM and
	 * DELETE_DTTM come back raw. A stamp that fails to parse prints its trace and gives an empty
	 * string.
	 */
	public String getSendDttm() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd HH:mm");
		String strDate = "";

		try {
			Date rDt = sdf.parse(SEND_DTTM);
			strDate = sdf2.format(rDt);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return strDate;
	}
	public String getIsSender() {
		return IS_SENDER;}
	public String getDeleteDttm() {
		return DELETE_DTTM;}
	public String getPicPath() {
		return PIC_PATH;}
}
