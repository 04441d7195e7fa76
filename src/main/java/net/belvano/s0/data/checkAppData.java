/*
 * App-check reply: getResult exposes success and getAction exposes stop, alongside a remaining
 * count that defaults to 0 and a message.
 */
package net.belvano.s0.data;

public class checkAppData {
	private String success;
	private String stop;
	private int remain;
	private String message;
	public String getAction() {
		return stop;
	}

	public String getResult(){
        return success;
	}

	public int getRemain(){
        return remain;
	}

	public String getMessage(){
        return message;
	}
}
