/*
 * Gson target for the about-page reply: status code, message and one post.
 */
package com.eldero.bianli.beans;

public class AboutData {
    public int code;
    public String msg;
    public AboutBean result;

    public static class AboutBean {
        public String post_title;
        public String post_content;
        public String image;
    }
}
