/*
 * Two-outcome callback that reports whether a menu load succeeded or failed.
 */
package com.wellero.truehr.listener;

public interface OnLoadMenuListener {
	
	public void onSuccess();
	public void onFail();
}
