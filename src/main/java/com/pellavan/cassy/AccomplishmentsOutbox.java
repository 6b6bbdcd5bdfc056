/*
 * Declares an empty public class in the cassy package, with no state or behavior.
 */
package com.pellavan.cassy;

public class AccomplishmentsOutbox {
}
