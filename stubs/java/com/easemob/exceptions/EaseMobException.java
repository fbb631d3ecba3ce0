/*
 * Stand-in for the EaseMob chat SDK's EaseMobException: the checked exception thrown by the
 * in-process chat stand-in, carrying an error code (-1015 = account already exists).
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode = -1;

	public EaseMobException(String message) {
		super(message);
	}

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
