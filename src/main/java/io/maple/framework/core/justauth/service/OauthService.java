/*
 * Contract for finishing a third-party login: find or register the user from the provider's fields
 * and the state, then write the redirect.
 */
package io.maple.framework.core.justauth.service;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface OauthService {

    void login(String username, String phone, String email, String source, String state, HttpServletRequest request, HttpServletResponse response) throws IOException;
}
