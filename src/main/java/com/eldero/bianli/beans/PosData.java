/*
 * Gson target for a reply whose result is a list of track points.
 */
package com.eldero.bianli.beans;

import java.util.ArrayList;

public class PosData {
    public int code;
    public String msg;
    public ArrayList<PosBean> result;
}
