package com.fenvivio.dronebuddy.managers.apis.responses.base;

/**
 * Shape of a server error body. ErrorListener shows message when present and falls back to error
 * otherwise.
 */
public class ErrorResponse {

    private String message;

    private String error;

    public String getMessage() {
        return message;
    }


    public String getError() {
        return error;
    }
}
