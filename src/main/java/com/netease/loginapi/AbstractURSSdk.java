/*
 * Keeps a static list of soft references to Android handlers so that cancelHandlerCallbacks can
 * remove pending callbacks and messages from the handlers still alive and then empty the list.
 */
package com.netease.loginapi;

import android.os.Handler;

import com.netease.loginapi.expose.URSAPIs;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 实现URSAPI的抽象父类
 */
public abstract class AbstractURSSdk implements URSAPIs {

	/**
	 * Holds a Handler softly. equals compares the referents, so a wrapper matches another wrapper
	 * or a bare Handler with the same target, and two cleared wrappers are equal.
	 */
	static class ReferencedHandler extends SoftReference<Handler> {

		@Override
		public boolean equals(Object o) {
			if (o instanceof ReferencedHandler) {
				ReferencedHandler rh = (ReferencedHandler) o;
				return (this.get() == null) ? (rh.get() == null)
						: this.get().equals(rh.get());
			} else if (o instanceof Handler) {
				return (this.get() == null) ? (o == null) : this.get().equals(
						o);
			}

			return super.equals(o);
		}

		protected ReferencedHandler(Handler handler) {
			super(handler);
		}
	}

	static List<ReferencedHandler> referencedHandlers = new ArrayList<ReferencedHandler>();

	static void cancelHandlerCallbacks() {
		for (ReferencedHandler rh : referencedHandlers) {
			Handler h = rh.get();
			if (h != null) {
				h.removeCallbacksAndMessages(null);
			}
		}
		referencedHandlers.clear();
	}
}
