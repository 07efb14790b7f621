/*
 * Answers every external entity or DTD lookup with empty input, so the parser never opens the
 * referenced resource.
 */
package io.maple.framework.core.resolver;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 解析XML时忽略DTD，避免联网下载
 */
public class IgnoreDTDEntityResolver implements EntityResolver {

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
}
