package com.dm.zbar.android.scanner;

public final class R {
	/** Prevents Instantiate */
	private R() {
	}

	public final static class string {
		/** App名称 */
		public static final int app_name = 2131624550;

		private string() {
		}
	}

	public final static class drawable {
		/** 启动图标 */
		public static final int ic_launcher = 2131230901;

		private drawable() {
		}
	}
}
