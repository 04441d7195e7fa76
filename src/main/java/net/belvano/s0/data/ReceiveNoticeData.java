/*
 * Pairs a result code with an array of notice rows, null unless filled.
 */
package net.belvano.s0.data;

public class ReceiveNoticeData {
	private String result;
	private NoticeData[] data;
	public NoticeData[] getArrNoticeData() {
		return data;
	}

	public String getResult(){
        return result;
	}
}
