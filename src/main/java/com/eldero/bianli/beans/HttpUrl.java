/*
 * Builds the detail page URL by appending the id, unencoded, as the query value.
 */
package com.eldero.bianli.beans;

public class HttpUrl {

    public static String getGuangD(String id) {
        return "http://www.app-server.example/App/Index/guangDetail?id=" + id;
    }
}
