package com.wellero.android.hrchat;

/**
 * Callback that receives one success flag for a resign operation.
 */
public interface ResignListener {
	void resignSuccess( boolean isSuccess );
}
