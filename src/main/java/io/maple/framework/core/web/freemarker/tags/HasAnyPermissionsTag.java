package io.maple.framework.core.web.freemarker.tags;

/**
 * Freemarker 标签：拥有任一权限时输出标签体，如 &lt;@shiro.hasAnyPermissions name="a,b"&gt;
 *
 */
public class HasAnyPermissionsTag extends com.jagregory.shiro.freemarker.HasAnyPermissionsTag {

}
