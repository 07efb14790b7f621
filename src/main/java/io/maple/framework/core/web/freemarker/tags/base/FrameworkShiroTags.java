/*
 * The standard Shiro FreeMarker tag set plus custom tags taken from MapleContainerInitializer. It
 * is registered as the "shiro" shared variable.
 */
package io.maple.framework.core.web.freemarker.tags.base;

import com.jagregory.shiro.freemarker.SecureTag;
import com.jagregory.shiro.freemarker.ShiroTags;

import io.maple.framework.listener.initializer.MapleContainerInitializer;

import java.util.Map;

/**
 * com.jagregory.shiro.freemarker.ShiroTags
 *
 */
public final class FrameworkShiroTags extends ShiroTags {

	private static final long serialVersionUID = -7548942564936475834L;

	public FrameworkShiroTags() {
		Map<String, SecureTag> customerFreemarkerShiroTags = MapleContainerInitializer.getInstance().getCustomerFreemarkerShiroTags();
		for (Map.Entry<String, SecureTag> customerFreemarkerShiroTag : customerFreemarkerShiroTags.entrySet()) {
			// Custom tags are put after the built-in ones, so a custom tag with an existing name
			// replaces the built-in tag.
			put(customerFreemarkerShiroTag.getKey(), customerFreemarkerShiroTag.getValue());
		}
	}

}
