package com.lanrevia.ribbon;

public final class R {
	public static final class string {
		public static final int app_name = 2131230747;
		public static final int debug_hash_key = 2131230766;
	}

	public static final class drawable {
		public static final int ic_launcher = 2130837828;
	}
}
