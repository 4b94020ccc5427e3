package com.utils;

/** Request codes that AsyncCalls hands back to the handlers that switch on them. */
public class ResponseCodes {
    public static final int FETCH_LEAVE_CHANGE_STATUS = 20;
    public static final int CANCEL_MDL = 34;
    public static final int FETCH_D_BUSINESS = 63;
}
