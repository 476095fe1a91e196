package com.belveza.pledge;

/**
 * The server's JSON answer, read through Gson. On login, data carries the user id.
 */
public class ResponseData {

    private String status;
    private String msg;
    /**
     * Gson sets these by field name, and a key absent from the JSON stays null.
     */
    private String data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
