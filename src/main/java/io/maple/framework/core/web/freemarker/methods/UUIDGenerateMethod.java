/*
 * Template method, registered as "uuid", that ignores its arguments and returns a new
 * Utils.newGuid() value on each call.
 */
package io.maple.framework.core.web.freemarker.methods;

import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import io.maple.framework.core.utils.Utils;

import java.util.List;

public class UUIDGenerateMethod implements TemplateMethodModelEx {

    @SuppressWarnings("rawtypes")
    @Override
    public Object exec(List arguments) throws TemplateModelException {
        return Utils.newGuid();
    }

}
