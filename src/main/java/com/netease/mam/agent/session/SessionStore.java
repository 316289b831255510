/*
 * Holds the values of one session in a HashMap under four fixed keys, with typed getters and
 * setters that wrap the protected get and set methods. A getter returns null until its setter has
 * run. The getters cast, so a subclass that stores another type under one of these keys makes that
 * getter throw ClassCastException.
 */
package com.netease.mam.agent.session;

import java.util.HashMap;
import java.util.Map;

public class SessionStore {
	public static final String STACK_KEY = "STACK";
	public static final String STATE = "STATE";
	public static final String PID_KEY = "PID";
	public static final String APP_KEY = "APP";
	
	/**
	 * The same key replaces the earlier value; null values are allowed.
	 */
	private Map<String, Object> attributes;
	public SessionStore() {
		this.attributes = new HashMap<String, Object>();
	}
	
	public String getStack() {
		return (String) getAttribute(STACK_KEY);
	}
	
	public void setStack(String stack) {
		setAttribute(STACK_KEY, stack);
	}
	
	public void setState(String state) {
		setAttribute(STATE, state);
	}
	
	public void setApp(String app) {
		setAttribute(APP_KEY, app);
	}
	
	public Integer getPid() {
		return (Integer) getAttribute(PID_KEY);
	}
	
	public String getState() {
		return (String) getAttribute(STATE);
	}
	
	public String getApp() {
		return (String) getAttribute(APP_KEY);
	}
	
	public void setPid(Integer pid) {
		setAttribute(PID_KEY, pid);
	}

	protected Object getAttribute(String key) {
		return attributes.get(key);
	}
	
	protected void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}
}
