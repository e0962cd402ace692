/*
 * The request builder ignores every setter argument, unlike the real protobuf builder, and a
 * response here never holds any apps.
 */
package com.gc.android.market.api.model;

/**
 * Stand-in for the market library's request and response types (see MarketSession): only the
 * members VersionCheck calls.
 */
public class Market {
	public static class ResponseContext {
	}

	public static class App {
		private final String packageName;
		private final String version;

		public App(String packageName, String version) {
			this.packageName = packageName;
			this.version = version;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getVersion() {
			return version;
		}
	}

	public static class AppsResponse {
		private final java.util.List<App> apps = new java.util.ArrayList<App>();

		public int getAppCount() {
			return apps.size();
		}

		public App getApp(int index) {
			return apps.get(index);
		}
	}

	public static class AppsRequest {
		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			private final AppsRequest request = new AppsRequest();

			public Builder setQuery(String query) {
				return this;
			}

			public Builder setStartIndex(int index) {
				return this;
			}

			public Builder setEntriesCount(int count) {
				return this;
			}

			public Builder setWithExtendedInfo(boolean extended) {
				return this;
			}

			public AppsRequest build() {
				return request;
			}
		}
	}
}
