/*
 * Serialises one page-navigation event (source page, current page and action) into a JSON string
 * for reporting, together with device, channel and app identifiers.
 */
package com.netease.urs.android.accountmanager.library;

import android.os.Build;

import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.http.Json;
import com.netease.urs.android.http.entity.ContentType;

import org.json.JSONObject;

public class BehaviorRecord implements Json {
	String action;
	String current;
	String from;

	public BehaviorRecord(String from, String current, String action) {
		this.from = from;
		this.current = current;
		this.action = action;
	}

	@Override
	public ContentType getContentType() {
		// No content type is declared, so callers get null.
		return null;
	}

	@Override
	public String toJson() {
		JSONObject o = new JSONObject();
		try {
			o.put("channel", AppEnv.getChannel());
			o.put("osVersion", Build.VERSION.SDK_INT);
			o.put("appVersion", "1.6.9");
			o.put("brand", Build.MANUFACTURER);
			o.put("model", Build.MODEL);
			o.put("platform", "android");
			o.put("appId", AppUtils.getCachedUtid());
			o.put("time", System.currentTimeMillis());

			// The ssn key is added only when an account is selected; otherwise it is left out of
			// the JSON.
			if (AccountManager.getInstance().getSelectedAccount() != null) {
				o.put("ssn", AccountManager.getInstance().getSelectedAccount().getSSN());
			}
			o.put("fromPage", from);
			o.put("currentPage", current);
			o.put("action", action);


			return o.toString();
		} catch (Exception e) {
			Tracker.logExceptionMessage("BehaviorRecord", e);
		}

		return null;
	}
}
