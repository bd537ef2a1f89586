/*
 * Gson target for the message list: status, message and id-title pairs.
 */
package com.eldero.bianli.beans;

import java.util.ArrayList;

public class MsgData {
    public int code;
    public String msg;
    public ArrayList<MsgBean> result;

    public static class MsgBean {
        public String id;
        public String title;
    }
}
