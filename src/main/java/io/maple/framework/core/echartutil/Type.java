/*
 * Declares an empty class with no fields or methods.
 */
package io.maple.framework.core.echartutil;

public class Type {
}
