/*
 * Holds the common fields of a server reply, each read from the JSON key named in its @JsonKey
 * (resultCode from "result", message from "msg"), plus HTTP headers attached afterwards through
 * setHeaders and searched by getHeader.
 */
package com.netease.am.library;

import com.netease.am.expose.URSException;
import com.netease.urs.android.http.Header;

import java.util.List;

import ray.toolkit.pocketx.annotation.JsonKey;

public class URSBaseResponse {
	
	@JsonKey("result")
	protected int resultCode;
	@JsonKey("msg")
	protected String message;
	@JsonKey("cnMsg")
	protected String cnMessage;
	@JsonKey("url")
	protected String url;
	@JsonKey("btn")
	protected String button;
	
	/**
	 * Transient, so Java serialization skips it; it stays null until setHeaders is called.
	 */
	private transient List<Header> headers;
	
	public void setHeaders(List<Header> headers) {
		this.headers = headers;
	}
	public String getCnMessage() {
		return cnMessage;
	}
	public int getResultCode() {
		return resultCode;
	}
	public String getMessage() {
		return message;
	}
	/**
	 * Does nothing here, so every response passes; subclasses can override it to throw
	 * URSException.
	 */
	public void validate() throws URSException{
		
	}
	
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
	public void setButton(String button) {
		this.button = button;
	}
	
	public void setCnMessage(String cnMessage) {
		this.cnMessage = cnMessage;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getButton() {
		return button;
	}
	
	public List<Header> getHeaders() {
		return headers;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	/**
	 * Linear scan returning the first header whose name equals key exactly (case-sensitive), or
	 * null when no headers were set or none match.
	 */
	public Header getHeader(String key) {
		if (headers != null) {
			for(Header header : headers) {
				if (header.getName().equals(key)) {
					return header;
				}
			}
		}
		return null;
	}
}
