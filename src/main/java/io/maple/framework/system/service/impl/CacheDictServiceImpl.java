/*
 * Maintains cache dictionaries: paged search, lookup by name, loading item values, deleting,
 * saving custom items and checking whether a name is free. fillDictItems loads items from one of
 * three sources chosen by type and builds two ordered lookup maps on the dict. Type "C" items live
 * in t_system_cache_dict_items. saveCache replaces them and findCacheDictItem reads them back with
 * the same value/text keys. deleteCacheDic skips system dicts and keeps their items.
 */
package io.maple.framework.system.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.maple.framework.core.dao.base.BaseServiceImpl;
import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.DictTranslator;
import io.maple.framework.core.utils.JSONUtils;
import io.maple.framework.core.utils.Page;
import io.maple.framework.core.utils.TranslateParam;
import io.maple.framework.system.entity.CacheDict;
import io.maple.framework.system.service.CacheDictService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("cacheDictService")
public class CacheDictServiceImpl extends BaseServiceImpl implements CacheDictService{

	private static Logger logger  = LoggerFactory.getLogger(CacheDictServiceImpl.class);
	
	@Override
    public Page findCacheDictPager(int pageNow,int pageSize,MapEx params){
  		// Blank name or description adds no filter; otherwise each becomes a substring match.
  		EntityFetcher<CacheDict> fetcher = getEntityPersister().find(CacheDict.class);
  		  		
  		String name = params.getString("name");
  		String description = params.getString("description");

  		if(StringUtils.isNotBlank(name)){
  			name = "%"+name+"%";
  			fetcher.like("name", name);
  		}
  		
  		if(StringUtils.isNotBlank(description)){
  			description = "%"+description+"%";
  			fetcher.like("description", description);
  		}
  		
  		Page page = fetcher.getPage(pageNow, pageSize);
  		// The page's type values are translated using the dict_system_cache_type dictionary before
  		// returning.
  		return DictTranslator.translate(page, new TranslateParam[]{
  			new  TranslateParam("dict_system_cache_type", "type", "type")	
  		});
	}
	
	@Override
	public List<CacheDict> fetchDicts() {
		EntityFetcher<CacheDict> fetcher = getEntityPersister().find(CacheDict.class);
		return fetcher.list();
	}
	
	@Override
	public CacheDict fetchDictByName(String name){
		return getEntityPersister().find(CacheDict.class).eq("name", name).getOne();
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void fillDictItems(CacheDict dict) {
		// Any exception is only logged at warn level, so a failing dict keeps whatever was set
		// before the error, possibly items without maps.
		try{
			LinkedHashMap<String,MapEx>itemsMap = Maps.newLinkedHashMap();
			LinkedHashMap<String,String>reverseItemsMap = Maps.newLinkedHashMap();
			List items = null;
			String type = dict.getType();
			// Types are compared case-insensitively; a type other than C, S or T leaves items null
			// and both maps empty. A null type throws and is logged.
			if(type.equalsIgnoreCase("C")){
				// Type C reads stored items for this dict id, aliased to VAL and TXT.
				String sql = "SELECT cache_dict_id \"cacheDictId\", value \"VAL\",  txt \"TXT\"  FROM t_system_cache_dict_items WHERE cache_dict_id=?";
				items = getSqlPersister().find(sql,dict.getId()+"");
			}		
			if(type.equalsIgnoreCase("S")){			
				// Type S runs the dict's own SQL, then copies the configured value and text
				// columns into VAL and TXT on each row.
				items = getSqlPersister().find(dict.getSql());
				for(int i=0;i<items.size();i++){
					MapEx row = (MapEx) items.get(i);
					row.set("VAL", row.getString(dict.getValueField()));
					row.set("TXT", row.getString(dict.getTextField()));
				}
			}
			if(type.equalsIgnoreCase("T")){
				String tableName = dict.getTableName();
				// Type T builds, for table "t" with fields "v" and "x", "SELECT t.v VAL,t.x TXT
				// FROM t".
				String sql =
					new StringBuilder()
					.append("SELECT ").append(tableName).append(".").append(dict.getValueField()).append(" ").append("VAL")
					.append(",").append(tableName).append(".").append(dict.getTextField()).append(" ").append("TXT")
					.append(" FROM ").append(tableName)
					.toString();
				String order = dict.getOrderString();
				// The order string is appended verbatim after ORDER BY, only when non-blank.
				if (order!=null && order.trim().length()>0){
					sql += " ORDER BY "+order;
				}
				items = getSqlPersister().find(sql);
			}
			dict.setItems(items);
			
			if(items!=null){
				// itemsMap keys each row by VAL and reverseItemsMap maps TXT to VAL, both in query
				// order; a repeated key keeps the last row.
				for(int i=0;i<items.size();i++){
					MapEx item = (MapEx) items.get(i);
					itemsMap.put(item.getString("VAL"), item);
					reverseItemsMap.put(item.getString("TXT"), item.getString("VAL"));
				}
			}	
			dict.setItemsMap(itemsMap);
			dict.setReverseItemsMap(reverseItemsMap);	
		}catch(Exception e){
			logger.warn(" *** FILL Dict ["+dict.getName()+"] Error: "+e.getMessage());
		}

	}
    
	@Override
	public void deleteCacheDic( List<String> idList) {
		MapEx params = MapEx.create("idList",idList);
		// Only rows with is_sys "0" are deleted.
		params.set("isSys", "0"); // 系统参数不可删除
		
		String sql = "delete from t_system_cache_dicts where id in (:idList) and is_sys = :isSys";
		getSqlPersister().executeNoneQuery(sql, params);
		
		// 只删除已删掉的字典的子项，系统字典的子项保留
		sql = "delete from t_system_cache_dict_items where cache_dict_id in (:idList) and cache_dict_id not in (select id from t_system_cache_dicts)";
		// This must run after the dict delete, because it only removes items whose parent no
		// longer exists.
		getSqlPersister().executeNoneQuery(sql, params);
	}
	
	@Override
	public void saveCache(CacheDict dict,String cacheItems) {
		// 保存主表
		getEntityPersister().saveOrUpdate(dict);
		
		// 如果是自定义字典，保存子表
		if ("C".equals(dict.getType())) {
			// Only type C saves items: all existing items are deleted, then the JSON array is
			// batch-inserted. For example, [{"value":"1","text":"Yes"}] yields one row (id, "1",
			// "Yes"). Other types leave the item table untouched.
			String cacheDictId = dict.getId();
			String sql = "delete from t_system_cache_dict_items where cache_dict_id = ?";
			getSqlPersister().executeNoneQuery(sql, dict.getId());
			
			List<?> jsons = JSONUtils.toJavaList(cacheItems);
			
			String addSql = "INSERT INTO t_system_cache_dict_items (cache_dict_id,value,txt) VALUES(?,?,?)";
			List<Object[]>  batchArgs = Lists.newArrayList();
			
			for(Object o:jsons) {
				Object[] p = new Object[3];
				Map row = (Map)o;
				p[0]=cacheDictId;
				p[1]=row.get("value");
				p[2]=row.get("text");
				
				batchArgs.add(p);
			}
			getSqlPersister().executeBatchNoneQuery(addSql, batchArgs);
		}
	}

	@Override
	public List findCacheDictItem(String cacheDictId) {
		// Aliases "value" and "text" match the keys saveCache reads, so this output can be sent
		// back unchanged.
		return getSqlPersister().find("select value \"value\",txt \"text\" from t_system_cache_dict_items where cache_dict_id = ?", cacheDictId);
	}

	@Override
	public boolean findCache(MapEx params) {
		// Returns true when the name is free. When an id is given, that row is excluded, so an
		// edit keeping its own name passes.
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT count( * ) \"amount\" ");
		sql.append(" FROM t_system_cache_dicts t1  ");
		sql.append(" WHERE ");
		sql.append(" 	t1.name = :name  ");
		//id为空，则为新增，否则是修改
		if(params.get(CacheDict.ID)!=null){
			sql.append(" 	AND t1.id != :id ");
		}
		MapEx map = getSqlPersister().getRow(sql.toString(), params);
		// The count is read back as a string and parsed; any count above zero means the name is
		// taken.
		if(Integer.parseInt(map.getString("amount"))>0){
			return false;
		}else{
			return true;
		}
	}

}
