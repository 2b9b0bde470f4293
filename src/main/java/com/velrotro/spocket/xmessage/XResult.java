/*
 * Outcome recorded on a data package: success or error.
 */
package com.velrotro.spocket.xmessage;

public enum XResult {
	Success,Error
}
