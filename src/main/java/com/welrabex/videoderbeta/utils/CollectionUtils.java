/*
 * Null-or-empty list check, forwarded to VideoderUtils.
 */
package com.welrabex.videoderbeta.utils;

import java.util.List;

public class CollectionUtils {

    public static boolean isNullOrEmpty(List<?> list) {
        return VideoderUtils.isNullOrEmpty(list);
    }
}
