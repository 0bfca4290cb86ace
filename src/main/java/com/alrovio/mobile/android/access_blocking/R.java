package com.alrovio.mobile.android.access_blocking;

public final class R
{
    public static final class layout
    {
        public static final int webview_dialog = 0x7f04008b;
    }
    
    public static final class id
    {
        public static final int RelativeLayout1 = 0x7f0f00cc;
        public static final int btnClose = 0x7f0f01e9;
        public static final int webviewContent = 0x7f0f01e8;
    }
}
