/*
 * Holds one process-wide mutable string map in a public static field.
 */
package com.ixverix.read.user;

import java.util.HashMap;
import java.util.Map;

public class StringCache {
    public static Map<String, String> cache = new HashMap<>();
}
