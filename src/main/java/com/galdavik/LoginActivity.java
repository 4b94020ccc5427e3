package com.galdavik;

/**
 * The sign-in screen is not part of this code; only the server addresses it kept are. They point
 * at the server stand-in (stubs/) on this machine: this is the one setting a run or test changes.
 */
public class LoginActivity {
    public static String BaseUrl = "http://127.0.0.1:8089/";
    public static String BaseUrlIncentive = BaseUrl;
}
