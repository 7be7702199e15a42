/*
 * Request code that ties CALL_PHONE permission requests to their result handling.
 */
package com.ralvevio.checker.ideabalancecheckerapp;

public class Constants {

    public final static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

}
