/*
 * Contract with a single operation that turns one parameter map into another for entity templates.
 */
package io.maple.framework.system.service;

import io.maple.framework.core.dao.base.BaseService;
import io.maple.framework.core.data.MapEx;

/**
 * 处理实体模板产生的代码
 */
public interface EntityParamsResolverService extends BaseService {


    MapEx getEntityTemplateParams(MapEx params);
}
