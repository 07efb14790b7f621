/*
 * Empty base type that business user objects extend.
 */
package io.maple.framework.core.justauth.entity;

public class OauthAuthenticatedUser {
}
