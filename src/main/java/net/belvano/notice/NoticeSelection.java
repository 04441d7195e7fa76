/*
 * Mutable public holder of an int, a ten-element String array and a boolean.
 */
package net.belvano.notice;

public class NoticeSelection {
	public int no;
	public String[] strValue = new String[10];
	public boolean iChecked;
}
