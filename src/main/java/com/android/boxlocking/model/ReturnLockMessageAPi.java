/*
 * Response of the message call; Gson fills message from the JSON key of that name.
 */
package com.android.boxlocking.model;

public class ReturnLockMessageAPi {

    private String message;

    public String getMessage() {
        return message;
    }
}
