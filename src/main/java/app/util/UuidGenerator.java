/*
 * Returns a new random UUID in its standard hyphenated string form.
 */
package app.util;

import java.util.UUID;

public final class UuidGenerator {

    public static String generate() {
        return UUID.randomUUID().toString();
    }

}
