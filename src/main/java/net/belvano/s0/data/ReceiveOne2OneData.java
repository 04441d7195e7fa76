/*
 * Pairs a result code with an array of one-to-one chat messages, null unless filled.
 */
package net.belvano.s0.data;

public class ReceiveOne2OneData {
	private String result;
	private One2OneData[] data;
	public One2OneData[] getArrOne2OneData() {
		return data;
	}

	public String getResult(){
        return result;
	}
}
