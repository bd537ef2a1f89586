/*
 * Gson target for the clerk list: status, message and each clerk's id, names and status. Entries
 * are Serializable, so one can be put into an Intent extra.
 */
package com.eldero.bianli.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class PeopleData {
    public int code;
    public String msg;
    public ArrayList<PeopleBean> result;

    public static class PeopleBean implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String user_name;
        public String user_login;
        public String user_status;
    }
}
