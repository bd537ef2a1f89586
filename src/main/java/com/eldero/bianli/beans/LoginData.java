/*
 * Gson target for the login reply: status code, message and the signed-in user's profile,
 * including token, category and store name.
 */
package com.eldero.bianli.beans;

public class LoginData {
    public int code;
    public String msg;
    public LoginBean result;

    public static class LoginBean {
        public String id;
        public String user_login;
        public String user_name;
        public String user_cate;
        public String mobile;
        public String token;
        public String store_name;
    }
}
