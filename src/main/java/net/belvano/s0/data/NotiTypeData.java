/*
 * Read-only holder for one notification-type message row: serial numbers, title, body, sender,
 * send and read stamps, link and image path. No constructor or setter assigns the fields, so they
 * hold values only when filled reflectively; otherwise they stay 0 or null.
 */
package net.belvano.s0.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotiTypeData {
	private int MSG_SRNO;
	private int USER_SRNO;
	private int APP_SRNO;
	private String TITLE;
	private String SEND_CONTENTS;
	private String SEND_USER_ID;
	private String SEND_DTTM;
	private String READ_DTTM;
	private String LINK_URL;
	private String IMAGE_PATH;

	public int getMsgSq() {
		return MSG_SRNO;
	}

	public int getUserSrno() {
		return USER_SRNO;
	}

	public int getAppSrno() {
		return APP_SRNO;
	}

	public String getTitle() {
		return TITLE;
	}

	public String getContents() {
		return SEND_CONTENTS;
	}

	public String getRcvDate() {
		return READ_DTTM;
	}

	/**
	 * Reparses SEND_DTTM from a 14-digit yyyyMMddHHmmss stamp into the shorter MM/dd HH:mm form.
	 * On a ParseException it prints the trace and returns an empty string.
	 */
	public String getNewDate() {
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

	public String getMsgImage() {
		return IMAGE_PATH;
	}

	public String getMsgPath() {
		return LINK_URL;
	}
}
