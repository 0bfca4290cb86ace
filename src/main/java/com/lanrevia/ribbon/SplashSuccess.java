/*
 * Receives each RIB_STATUS step that Ribbin reports while loading and updating.
 */
package com.lanrevia.ribbon;

public interface SplashSuccess {
    public void onSplashDone(Ribbin.RIB_STATUS status);
}
