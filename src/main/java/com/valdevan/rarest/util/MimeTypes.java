/*
 * Shared string constants naming the XML and JSON media types.
 */
package com.valdevan.rarest.util;

public class MimeTypes {
    public static final String XML = "application/xml";
    public static final String JSON = "application/json";
}
