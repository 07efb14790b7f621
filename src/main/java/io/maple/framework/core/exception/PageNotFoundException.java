/*
 * Unchecked exception with only the implicit no-argument constructor, so it carries no message.
 */
package io.maple.framework.core.exception;

public class PageNotFoundException extends RuntimeException {

	private static final long serialVersionUID = -6928172783386152773L;

}
