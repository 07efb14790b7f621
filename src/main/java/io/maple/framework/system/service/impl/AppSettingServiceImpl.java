/*
 * Stores application settings under a unique code and keeps the AppSettingUtils cache in step with
 * the database. save and removeItems write to the database first and touch the cache afterwards,
 * so a write that throws leaves the cache as it was. The two read methods query the database
 * directly.
 */
package io.maple.framework.system.service.impl;

import io.maple.framework.core.cache.appsetting.AppSettingUtils;
import io.maple.framework.core.dao.base.BaseServiceImpl;
import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.data.Assembler;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.BizException;
import io.maple.framework.core.utils.Page;
import io.maple.framework.system.entity.AppSettingsEntity;
import io.maple.framework.system.service.AppSettingService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AppSettingServiceImpl extends BaseServiceImpl implements AppSettingService {
	@Override
	public AppSettingsEntity save(MapEx data) {
		String id = data.getString(AppSettingsEntity.ID, "");
		String code = data.getString("code");
		EntityFetcher<AppSettingsEntity> fetcher = find(AppSettingsEntity.class).eq("code", code);
		boolean idExists = StringUtils.isNotBlank(id);
		if (idExists) {
			// exclude the item being edited from the duplicate check
			fetcher.ne(AppSettingsEntity.ID, id);
		}
		if (fetcher.getCount() > 0) {
			throw new BizException("配置项代码已经存在！");
		}

		AppSettingsEntity item = idExists ? find(AppSettingsEntity.class).getById(id) : new AppSettingsEntity();
		// The code is read before mapToEntity overwrites the entity's fields, so the cache entry
		// under the previous code can still be found.
		String oldCode = item.getCode();
		Assembler.mapToEntity(data, item);
		getEntityPersister().saveOrUpdate(item);
		// 修改时先移除旧代码下的缓存项，代码改了的话旧代码不再取到值
		if (oldCode != null) {
			AppSettingUtils.removeItem(oldCode);
		}
		AppSettingUtils.putItem(item);
		return item;
	}

	@Override
	public void removeItems(List<String> idList) {
		// The entities are loaded before the bulk delete because they can no longer be fetched
		// afterwards, and the cache removal needs them.
		List<AppSettingsEntity> items = find(AppSettingsEntity.class).in(AppSettingsEntity.ID, idList).list();
		String hql = "DELETE AppSettingsEntity WHERE id IN (:idList)";
		getEntityPersister().executePureUpdate(hql, MapEx.create("idList", idList));
		AppSettingUtils.removeItems(items);
	}

	@Override
	public Page<?> fetchItems(int pageNow, int pageSize, MapEx<String, ?> conditions) {
		// Each non-empty filter adds a substring match on the same fetcher, so a title of "port"
		// becomes LIKE "%port%". Rows with a null title are dropped, and results are sorted by
		// code.
		EntityFetcher<AppSettingsEntity> fetcher = find(AppSettingsEntity.class);
		String v = conditions.getString("title", "");
		if (v.length() > 0) {
			fetcher.like("title", "%" + v + "%");
		}
		v = conditions.getString("value", "");
		if (v.length() > 0) {
			fetcher.like("value", "%" + v + "%");
		}
		v = conditions.getString("description", "");
		if (v.length() > 0) {
			fetcher.like("description", "%" + v + "%");
		}
		v = conditions.getString("code", "");
		if (v.length() > 0) {
			fetcher.like("code", "%" + v + "%");
		}
		fetcher.isNotNull("title");
		return fetcher.asc("code").getPage(pageNow, pageSize);
	}

	@Override
	public List<AppSettingsEntity> fetchAllItems() {
		return find(AppSettingsEntity.class).asc(AppSettingsEntity.ID).list();
	}
}
