/*
 * Read-only holder for one notice row, with the same getters as the notification-type holder but
 * backed by MSG_SQ, CONTENTS, RCV_DATE, NEW_DATE, MSG_IMAGE and MSG_PATH. Nothing here assigns the
 * fields, so unfilled ints read 0 and strings read null.
 */
package net.belvano.s0.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NoticeData {
	private int MSG_SQ;
	private int USER_SRNO;
	private int APP_SRNO;
	private String TITLE;
	private String CONTENTS;
	private String RCV_DATE;
	private String NEW_DATE;
	private String MSG_IMAGE;
	private String MSG_PATH;

	public int getMsgSq() {
		return MSG_SQ;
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
		return CONTENTS;
	}

	public String getRcvDate() {
		return RCV_DATE;
	}

	/**
	 * Turns NEW_DATE from yyyyMMddHHmmss into MM/dd HH:mm. Only ParseException is caught, and it
	 * yields an empty string.
	 */
	public String getNewDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd HH:mm");
		String strDate = "";

		try {
			Date rDt = sdf.parse(NEW_DATE);
			strDate = sdf2.format(rDt);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return strDate;
	}

	public String getMsgImage() {
		return MSG_IMAGE;
	}

	public String getMsgPath() {
		return MSG_PATH;
	}
}
