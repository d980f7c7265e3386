package com.velvotro.serviscellbilgilendirme.pojo;

/**
 * One received push message as GCMMessagesAdapter shows it: title, message (which may carry a
 * link after "->") and the time it was received.
 */
public class GCMMessages {

    private String title;
    private String message;
    private String receiveTime;

    public GCMMessages(String title, String message, String receiveTime) {
        this.title = title;
        this.message = message;
        this.receiveTime = receiveTime;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getReceiveTime() {
        return receiveTime;
    }
}
