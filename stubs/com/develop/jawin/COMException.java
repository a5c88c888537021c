/*
 * Stand-in for Jawin's COMException: the error a COM call reports. Part of the
 * working replacement in stubs/ for the Jawin COM bridge, which needs Windows.
 */
package com.develop.jawin;

public class COMException extends Exception {

	public COMException(String message) {
		super(message);
	}
}
