package com.belveza.dragarea;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int icon=0x7f020158;
    }
    public static final class layout {
        public static final int main=0x7f04006b;
    }
}
