/*
 * Service contract for application settings: saving one entry from a parameter map, deleting
 * entries by id, paging through entries with filter parameters, and loading the full list.
 */
package io.maple.framework.system.service;

import io.maple.framework.core.dao.base.BaseService;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.Page;
import io.maple.framework.system.entity.AppSettingsEntity;

import java.util.List;

public interface AppSettingService extends BaseService {

    AppSettingsEntity save(MapEx params);

    void removeItems(List<String> ids);


    Page<?> fetchItems(int pageNO,int pageSize,MapEx<String,?> params);

    List<AppSettingsEntity> fetchAllItems();
}
