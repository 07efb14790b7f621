/*
 * A HashMap keyed by any object that adds chainable setters and typed getters which convert stored
 * values leniently instead of throwing. Setters box primitives and return the same map so calls
 * can chain. Getters read through get and fall back to null, 0, 0.0 or false when a key is missing
 * or its value cannot be converted. Constructors and static factories fill the map from key-value
 * arrays or other maps, and the extension methods pass it to JSON and entity helpers or split it
 * into single-entry maps.
 */
package io.maple.framework.core.data;

import com.google.common.collect.Lists;

import io.maple.framework.core.utils.JSONUtils;
import io.maple.framework.core.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * K and V do not constrain what is stored, since the superclass is fixed to Object keys and
 * values; they only shape the return types of the setters.
 */
public class MapEx<K,V> extends HashMap<Object, Object> {
	private static final long serialVersionUID = -228980849120039704L;

	// region core access method
    /**
     * 设置属性值
     * @param key
     * @param value
     * @return
     */
    public MapEx<K,V> set(String key, Object value){
        this.put(key, value);
        return this;
    }

    /**
     * 设置属性值
     * @param key
     * @param value
     * @return
     */
    public MapEx<K,V> set(String key, String value){
        this.put(key, value);
        return this;
    }

    /**
     * The primitive overloads box the value and go through set(String, Object), so an int is
     * stored as an Integer.
     */
    public MapEx<K,V> set(String key, int value){
        return set(key, new Integer(value));
    }

    public MapEx<K,V> set(String key, long value){
        return set(key, new Long(value));
    }

    public MapEx<K,V> set(String key, double value){
        return set(key, new Double(value));
    }

    public MapEx<K,V> set(String key, boolean value){
        return set(key, Boolean.valueOf(value));
    }

    /**
     * Stores Boolean.TRUE under the key as a presence flag; the single-key constructor relies on
     * this.
     */
    public MapEx<?,?> set(String key){
        return set(key, true);
    }

    /**
     * 取消属性设置
     * @param key
     * @return
     */
    public MapEx<K,V> unset(String key){
        // Removing an absent key changes nothing, and the map is still returned for chaining.
        this.remove(key);

        return this;
    }

    /**
     * 获取字符串值
     * @param key
     * @return
     */
    public String getString(String key){
        Object obj = this.get(key);
        // Any non-null value becomes its text, e.g. an Integer 5 gives "5"; only an absent key or
        // a null value gives null.
        return obj == null ? null : String.valueOf(obj);
    }

    /**
     * 重载获取字符串
     * @param key
     * @param defaultValue
     * @return
     */
    public String getString(String key, String defaultValue){
        Object obj = this.get(key);
        // Only null triggers the default; a stored empty string is returned as is.
        return obj == null ? defaultValue : String.valueOf(obj);
    }

    /**
     * 获取数字值，若不存在或非数字返回 0
     * @param key
     * @return
     */
    public int getInteger(String key){
        Object value = this.get(key);
        if (value == null){
            return 0;
        }

        try{
            // Parses the text form, so a Double 3.5 ("3.5") or a Long 3000000000 both fail and
            // give 0, the same result as a stored 0.
            return Integer.parseInt(value.toString());
        }
        catch(Exception ex){
            return 0;
        }
    }

    /**
     * 获取长整型数字
     * @param key
     * @return
     */
    public long getLong(String key){
        Object value = this.get(key);
        if (value == null){
            return 0;
        }

        try{
            // Same text parsing as getInteger, so a stored "12.0" fails and yields 0.
            return Long.parseLong(value.toString());
        }
        catch(Exception ex){
            return 0;
        }
    }

    /**
     * 获取双精度值，若值不存在或非数字返回 0
     * @param key
     * @return
     */
    public double getDouble(String key){
        Object value = this.get(key);
        if (value == null){
            return 0.0;
        }

        try{
            // Works on the text form too, so an Integer 7 reads back as 7.0.
            return Double.parseDouble(value.toString());
        }
        catch(Exception ex){
            return 0.0;
        }
    }

    /**
     * 获取布尔值
     * @param key
     * @return
     */
    public boolean getBoolean(String key){
        try{
            // Casts rather than parses: only a stored Boolean yields its value. The string "true"
            // fails the cast, and a missing key fails when null is unboxed; both are caught and
            // give false.
            return (boolean)this.get(key);
        }
        catch(Exception ex){
            return false;
        }
    }

    /**
     * 从日期字符串中获取日期
     * @param key
     * @return
     */
    public Date getDateFromString(String key){
        // A missing key passes an empty string to parseDateOnly, whereas getDateTimeFromString
        // passes null for the same case.
        String dateStr = this.getString(key, "");
        return Utils.parseDateOnly(dateStr);
    }

    /**
     * 从日期时间字符串中获取日期
     * @param key
     * @return
     */
    public Date getDateTimeFromString(String key){
        String dateStr = this.getString(key);
        return Utils.parseDate(dateStr);
    }

    /**
     * 获取时间，若属性值不是时间类型，则返回 null
     * @param key
     * @return
     */
    public Date getDate(String key){
        try{
            // Only a stored Date is returned; a date string fails the cast and gives null, so such
            // values need the FromString variants.
            return (Date)this.get(key);
        }
        catch(Exception ex){
            return null;
        }
    }
    // endregion

    // region core construction

    public MapEx(){

    }

    public MapEx(String key){
        // Stores true under the key, by way of set(String).
        this.set(key);
    }

    public MapEx(String key, Object value){
        this.set(key, value);
    }

    public MapEx(String key, long value){
        this.set(key, value);
    }

    public MapEx(String key, int value){
        this.set(key, value);
    }

    public MapEx(Object[] keyValuePairs){
        // Elements alternate key and value, so the array must have even length; {"a", 1, "b", 2}
        // gives a→1 and b→2, and a later duplicate key overwrites an earlier one.
        for(int i = 0; i < keyValuePairs.length; i += 2){
            Object key = keyValuePairs[i];
            Object val = keyValuePairs[i + 1];

            this.put(key, val);
        }
    }

    public static MapEx<?, ?> create(Object[] keyValuePairs){
        return new MapEx(keyValuePairs);
    }

    public static MapEx<?, ?> create(String key, Object value){
        return new MapEx(new Object[]{key, value});
    }

    public static MapEx<?, ?> create(String key, long value){
        // Goes through set, so the value is stored as a Long.
        return new MapEx().set(key, value);
    }

    public static MapEx<?, ?> fromMap(Map<?, ?> map){
        MapEx<?, ?> mapEx = new MapEx();
        // Makes a shallow copy: the keys and value references are shared with the source map.
        for(Object key: map.keySet()){
            mapEx.put(key, map.get(key));
        }
        return mapEx;
    }

    public <E> E toEntity(E entity){
        return Assembler.mapToEntity(this, entity);
    }

    public <E> E toEntity(Class<E> entityClass){
        return Assembler.mapToEntity(this, entityClass);
    }

    public String getDateString(String key, String format){
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads. An absent or non-Date value gives null, as getDate does.
        SimpleDateFormat ft = new SimpleDateFormat(format);
        Date date = this.getDate(key);
        return date == null ? null : ft.format(date);
    }
    // endregion

    //region extension
    public String toJSONString(){
        return JSONUtils.toJSONString(this);
    }

    public Map parseJavaMap(String jsonStringKey){
        // A missing key parses the literal {} instead of passing null to the JSON helper.
        String json = this.getString(jsonStringKey, "{}");
        return JSONUtils.toJavaMap(json);
    }

    public List parseJavaList(String jsonStringKey){
        // A missing key parses the literal [] instead of passing null.
        String json = this.getString(jsonStringKey, "[]");

        return JSONUtils.toJavaList(json);
    }

    /**
     * 将每个键值对拆分为单独的 MapEx
     */
    public List<MapEx<K,V>> toList(){
        List<MapEx<K,V>> result = Lists.newArrayList();
        // Each entry becomes its own one-entry map that shares the value reference. The order
        // follows HashMap iteration, so the result order is not guaranteed.
        for(Entry<Object, Object> entry : entrySet()){
            MapEx<K,V> item = new MapEx<K,V>();
            item.put(entry.getKey(), entry.getValue());
            result.add(item);
        }

        return result;
    }

    //endregion
}
