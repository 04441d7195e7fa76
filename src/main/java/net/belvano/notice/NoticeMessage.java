/*
 * Holds one chat message for ChatAdapter: an id, the text, a date string shown as given, whether
 * the local user sent it, and a showTime flag.
 */
package net.belvano.notice;

import java.io.Serializable;

public class NoticeMessage implements Serializable {

    private long id;
    private String date;
    private String content;
    private boolean fromMe;
    /**
     * Only the five-argument constructor sets this; the four-argument one leaves it true.
     */
    private boolean showTime = true;

    public NoticeMessage(long id, String content, boolean fromMe, String date) {
        this.id = id;
        this.date = date;
        this.content = content;
        this.fromMe = fromMe;
    }

    public NoticeMessage(long id, String content, boolean fromMe, boolean showTime, String date) {
        this.id = id;
        this.date = date;
        this.content = content;
        this.fromMe = fromMe;
        this.showTime = showTime;
    }

    public long getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public boolean isFromMe() { return fromMe; }

    public boolean isShowTime() {
        return showTime;
    }

}
