/*
 * Retries a mail password login after a captcha is passed. It keeps the original login inputs. In
 * onValidate it sends the login again through MailManager, this time adding the validate string.
 */
package com.netease.urs.modules.login.manager.mail;

import android.app.Activity;

import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.model.MailAccount;
import com.netease.urs.modules.login.captcha.CaptchaCallback;

import java.lang.ref.WeakReference;

public final class MailCaptchaCallback extends CaptchaCallback<MailAccount> {

	/**
	 * The manager is held weakly so that a pending captcha does not keep it alive. If the manager
	 * has been collected, the retry is dropped.
	 */
	private final WeakReference<MailManager> managerRef;
	private final String username;
	private final String password;
	private final boolean encrypted;
	private final CaptchaListener listener;

	public MailCaptchaCallback(MailManager manager, String username, String password, boolean encrypted, CaptchaListener listener,
                               WeakReference<Activity> activityRef, InternalCallback<?> callback) {
		super(activityRef, callback);
		this.managerRef = new WeakReference<>(manager);
		this.username = username;
		this.password = password;
		this.encrypted = encrypted;
		this.listener = listener;
	}

	@Override
	public void onValidate(String validate, InternalCallback<MailAccount> callback) {
		MailManager manager = managerRef.get();
		// The retry runs only while the manager reports running. Otherwise this method returns
		// without touching the callback.
		if (manager != null && manager.getRunning()) {
			manager.loginByMailInternal(username, password, encrypted, activityRef, validate, callback, listener);
		}
	}
}
