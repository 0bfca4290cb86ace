package com.garvora.tool.extraresource;

public final class R {
	public static final class attr {
		public static final int xText=0x7f01011b;
	}
	public static final class string {
		public static final int debug_hash_key=0x7f08002e;
	}
	
	public static final class styleable {
		public static final int XString_xText=0;
		public static final int[] XString=new int[]{R.attr.xText};
	}
}
