package com.wellero.android.hrchat.util;

/**
 * The chat module's name for the tool library's file helpers.
 */
public class FileUtil extends com.cyneno.android.tool.utils.FileUtil {
}
