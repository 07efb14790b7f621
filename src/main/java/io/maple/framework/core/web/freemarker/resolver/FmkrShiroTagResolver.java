package io.maple.framework.core.web.freemarker.resolver;

/**
 * FmkrShiroTagResolver
 *
 */
public interface FmkrShiroTagResolver {

}
