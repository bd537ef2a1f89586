/*
 * Gson target for one message: status, message, title and content.
 */
package com.eldero.bianli.beans;

public class MsgDData {
    public int code;
    public String msg;
    public MsgDBean result;

    public static class MsgDBean {
        public String title;
        public String content;
    }
}
