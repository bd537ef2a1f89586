/*
 * Gson target for a second order-detail shape with name, address and contact fields, sharing
 * PosBean track points and the CertImage type declared in OrderDianData.
 */
package com.eldero.bianli.beans;

import java.util.ArrayList;

public class OrderPeiData {
    public int code;
    public String msg;
    public OrderPeiBean result;

    public static class OrderPeiBean {
        public String order_code;
        public String name;
        public String address;
        public String user_name;
        public String mobile;
        public String receive_name;
        public String send_assess;
        public ArrayList<PosBean> position;
        public OrderDianData.CertImage cert_image;
    }
}
