/*
 * One track point: a position string with its time string.
 */
package com.eldero.bianli.beans;

public class PosBean {
    public String pos;
    public String currentTime;
}
