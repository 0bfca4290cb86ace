package com.wellero.android.hrchat.util;

/**
 * The chat module's name for the tool library's stream helpers.
 */
public class IOUtils extends com.cyneno.android.tool.utils.IOUtils {
}
