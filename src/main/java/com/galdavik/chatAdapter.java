/*
 * Holds one chat message for the chat list. The class sets its fields only in the constructor, and
 * the getters read them afterwards.
 */
package com.galdavik;

/** One chat message; date is "yyyy-MM-dd HH:mm:ss", fileUrl and myImage are "0" when absent. */
public class chatAdapter {
    String fromId, toid, message, fileUrl, myImage, nameSender, date;

    /**
     * The parameter order follows the column order of ChatFragment's SELECT. Every argument is a
     * String, so a swapped pair still compiles and silently shows the wrong field.
     */
    public chatAdapter(String fromId, String toid, String message, String fileUrl, String myImage, String nameSender, String date) {
        this.fromId = fromId;
        this.toid = toid;
        this.message = message;
        this.fileUrl = fileUrl;
        this.myImage = myImage;
        this.nameSender = nameSender;
        this.date = date;
    }

    public String getFromId() {
        return fromId;
    }

    public String getToid() {
        return toid;
    }

    public String getMessage() {
        return message;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getMyImage() {
        return myImage;
    }

    public String getNameSender() {
        return nameSender;
    }

    public String getDate() {
        return date;
    }
}
