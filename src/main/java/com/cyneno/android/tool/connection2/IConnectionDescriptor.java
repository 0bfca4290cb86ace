package com.cyneno.android.tool.connection2;

/**
 * What a connection used underneath, for a caller that needs more than the body (e.g. the status).
 */
public interface IConnectionDescriptor {
}
