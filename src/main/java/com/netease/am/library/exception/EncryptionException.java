/*
 * Unchecked exception for failed encryption; its three constructors pass message, cause or both
 * straight to RuntimeException.
 */
package com.netease.am.library.exception;

public class EncryptionException extends RuntimeException {
	public EncryptionException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public EncryptionException(String detailMessage) {
		super(detailMessage);
	}

	public EncryptionException(Throwable throwable) {
		super(throwable);
	}
}
