/*
 * Declares an empty public class with no fields or methods.
 */
package io.maple.framework.core.app.system.tmpl;

public class Fmkr {
}
