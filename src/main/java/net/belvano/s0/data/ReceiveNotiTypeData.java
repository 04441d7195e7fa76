/*
 * Wraps a result code with an array of notification-type rows; the array is null when unfilled.
 */
package net.belvano.s0.data;

public class ReceiveNotiTypeData {
	private String result;
	private NotiTypeData[] data;
	public NotiTypeData[] getArrNotiTypeData() {
		return data;
	}

	public String getResult(){
        return result;
	}
}
