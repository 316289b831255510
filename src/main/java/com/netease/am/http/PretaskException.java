/*
 * Turns a pretask's failure into an exception with the same type and code as the underlying error,
 * and records which API the pretask belonged to.
 */
package com.netease.am.http;

import com.netease.am.expose.Reserved;
import com.netease.am.expose.URSAPI;
import com.netease.am.expose.URSException;

public class PretaskException extends URSException implements Reserved {

	private URSAPI api;

	public PretaskException(Pretask pretask, URSException ursException) {
		super(ursException.getType(), ursException.getCode(), ursException);
		api = pretask.getAPI();
	}

	public URSAPI getAPI(){
		return api;
	}
}
