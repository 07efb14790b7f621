/*
 * Template method that merges one property into a brace-wrapped property list. For example,
 * ("100", "width", "{height: 50}") gives "{width: 100,height: 50}".
 */
package io.maple.framework.core.web.freemarker.methods;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * 合并属性到元素上
 **/
public class MergePropToMetaMethod implements TemplateMethodModelEx {
    @SuppressWarnings("unchecked")
    @Override
    public Object exec(List params) throws TemplateModelException {
        // Each argument must be a SimpleScalar, and there must be at least three, or the cast or
        // get call throws. All three values are trimmed.
        String tgtPropValue = ((SimpleScalar) params.get(0)).getAsString().trim();
        String tgtPropName = ((SimpleScalar) params.get(1)).getAsString().trim();
        String metaPropValue = ((SimpleScalar) params.get(2)).getAsString().trim();
        if (tgtPropValue.length() == 0) {
            return metaPropValue;
        }
        if (metaPropValue.length() == 0) {
            return "{" + tgtPropName + ": " + tgtPropValue + "}";
        }
        // Drops the first and last character of the meta value, its braces, and joins the rest
        // after the new property.
        return "{" + tgtPropName + ": " + tgtPropValue + "," + metaPropValue.substring(1, metaPropValue.length() - 1) + "}";
    }

}
