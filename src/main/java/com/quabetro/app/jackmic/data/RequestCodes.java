/*
 * Integer constants used as request codes for sign-in and three numbered options.
 */
package com.quabetro.app.jackmic.data;

public class RequestCodes {
    public static final int SIGN_IN_REQUEST_CODE = 9001;
    public static final int FIRST_OPTION = 1;
    public static final int SECOND_OPTION = 2;
    public static final int THIRD_OPTION = 3;
}
