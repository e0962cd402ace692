/*
 * Each network call throws IllegalStateException, whereas the real client signs in and sends
 * queued requests.
 */
package com.gc.android.market.api;

import com.gc.android.market.api.model.Market;

/**
 * Stand-in for the store's market client library, which no registry here serves. It holds only
 * the members VersionCheck calls. The store's sign-in cannot be reached from here, so login
 * always refuses and no request is ever answered.
 */
public class MarketSession {
	public interface Callback<T> {
		void onResult(Market.ResponseContext context, T response);
	}

	public static class Context {
		String androidId;

		public void setAndroidId(String androidId) {
			this.androidId = androidId;
		}
	}

	private final Context context = new Context();

	public Context getContext() {
		return context;
	}

	public void login(String email, String password) {
		throw new IllegalStateException("market sign-in is not reachable");
	}

	public <T> void append(Market.AppsRequest request, Callback<T> callback) {
		throw new IllegalStateException("not signed in");
	}

	public void flush() {
		throw new IllegalStateException("not signed in");
	}
}
