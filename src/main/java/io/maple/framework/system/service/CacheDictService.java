/*
 * Service contract for cached dictionaries. It pages, lists and looks up dictionaries by name, and
 * fills a given dictionary's items. It deletes dictionaries by id and saves a dictionary with its
 * items passed separately as text. It lists the items of one dictionary by id and gives a boolean
 * check from a parameter map.
 */
package io.maple.framework.system.service;

import io.maple.framework.core.dao.base.BaseService;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.Page;
import io.maple.framework.system.entity.CacheDict;

import java.util.List;

public interface CacheDictService extends BaseService {
    Page findCacheDictPager(int pageNO, int pageSize, MapEx params);

    List<CacheDict> fetchDicts();

    CacheDict fetchDictByName(String dictName);

    void fillDictItems(CacheDict cacheDic);

    void deleteCacheDic(List<String> ids);

    /**
     * The custom items are passed apart from the entity, as JSON text.
     */
    void saveCache(CacheDict cacheDic, String cacheItems);

    List findCacheDictItem(String cacheDictId);

    boolean findCache(MapEx params);
}
