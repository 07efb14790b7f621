/*
 * Service contract for the code generator. It pages through database tables, reads a table's
 * columns by name, and produces entity text or generated code from parameter maps.
 */
package io.maple.framework.system.service;

import io.maple.framework.core.dao.base.BaseService;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.Page;

import java.util.List;

public interface GeneraterService extends BaseService {

    String generateEntity(MapEx entityMeta);

    Page selectTablesPage(int pageNO, int pageSize, MapEx params);

    List<MapEx> selectTableColumnsByName(String tableName);


    MapEx generateCode(MapEx params);

    MapEx fetchTabelFieldPager(MapEx params);


}
