/*
 * Gson target for the banner reply: status code, message and a list of slides, each with id,
 * picture and title.
 */
package com.eldero.bianli.beans;

import java.util.ArrayList;

public class BannerData {
    public int code;
    public String msg;
    public ArrayList<BannerBean> result;

    public static class BannerBean {
        public String id;
        public String slide_pic;
        public String post_title;
    }
}
