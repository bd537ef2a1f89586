/*
 * Gson target for one order's detail: code, sender and contact, car number, receiver, assessment,
 * a list of track points and certificate pictures. CertImage holds several sendman entries but one
 * car entry, and OrderPeiData reuses it.
 */
package com.eldero.bianli.beans;

import java.util.ArrayList;

public class OrderDianData {
    public int code;
    public String msg;
    public OrderDianBean result;

    public static class OrderDianBean {
        public String order_code;
        public String sendname;
        public String sendmobile;
        public String cars_num;
        public String receive_name;
        public String send_assess;
        public ArrayList<PosBean> position;
        public CertImage cert_image;
    }

    public static class CertImage {
        public ArrayList<String> sendman;
        public String car;
    }
}
