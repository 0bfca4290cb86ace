package com.cyneno.tool.connection;

public final class R {
	public static final class drawable {
		public static final int ic_launcher=0x7f020144;
	}
	public static final class string {
		public static final int app_name=0x7f08001b;
		public static final int debug_hash_key=0x7f08002e;
	}
}
