/*
 * Declares one string-to-string transform for implementations to supply.
 */
package app.core;

public interface TextSanitizer {
    String sanitize(String text);
}
