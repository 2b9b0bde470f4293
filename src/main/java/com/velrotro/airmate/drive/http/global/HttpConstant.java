/*
 * Holds HTTP status constants; "0" marks a failed connection.
 */
package com.velrotro.airmate.drive.http.global;

public class HttpConstant {
	
	/**
	 * 链接失败
	 */
	public static final String FAIL_CONNECT = "0";

}
