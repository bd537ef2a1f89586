/*
 * Gson target for an order list: status, message and entries holding order id, code, send time and
 * receive time.
 */
package com.eldero.bianli.beans;

import java.util.ArrayList;

public class OrderData {
    public int code;
    public String msg;
    public ArrayList<OrderBean> result;

    public static class OrderBean {
        public String order_id;
        public String order_code;
        public String send_time;
        public String receive_time;
    }
}
