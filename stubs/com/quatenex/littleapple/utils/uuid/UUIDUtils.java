// Stands in for the maker's library com.quatenex.littleapple (no registry serves it).
package com.quatenex.littleapple.utils.uuid;

import java.util.UUID;

/**
 * Unique ids.
 */
public class UUIDUtils {

    private UUIDUtils() {
    }

    /**
     * A new random UUID as 32 lower-case hex digits (no dashes).
     */
    public static String createId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
