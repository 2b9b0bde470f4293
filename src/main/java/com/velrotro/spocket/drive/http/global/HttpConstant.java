/*
 * Holds the body text that AsyncHttpDrive sends back in place of server content when a request
 * fails.
 */
package com.velrotro.spocket.drive.http.global;

public class HttpConstant {

	public static final String FAIL_CONNECT = "0";
}
