package com.syrilio.android.client.model;

/**
 * Values of the "responseStatus" field of the media servers' replies. They follow the HTTP codes
 * that the same servers put in "status".
 */
public class RequestStatus {

    public static final int NORMAL = 200;

    public static final int SERVER_ERROR = 500;
}
