/*
 * Callback for agent events delivered either as raw bytes or as JSON, and for errors.
 */
package com.wellero.android.hrchat;

import org.json.JSONObject;

public interface AgentListener {
	void agentEvent( String event, byte[] bytes);
	void agentEventJson( String event, JSONObject json);
	void agentError( String type, String detail );
}
