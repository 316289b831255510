/*
 * Unchecked exception for failed decryption; its three constructors pass message, cause or both
 * straight to RuntimeException.
 */
package com.netease.am.library.exception;

public class DecryptionException extends RuntimeException {
	public DecryptionException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DecryptionException(String detailMessage) {
		super(detailMessage);
	}

	public DecryptionException(Throwable throwable) {
		super(throwable);
	}
}
