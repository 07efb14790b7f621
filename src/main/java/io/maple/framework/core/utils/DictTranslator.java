/*
 * Converts code values in rows into display text, using dictionaries from the shared DictCache; it
 * can also SM4-encrypt, SM4-decrypt or mask fields. Each translate variant walks the rows and the
 * TranslateParam array, dispatching on the param's translate type. Dictionary lookups copy the
 * "TXT" column of the matching item into the target property, while the other types run encrypt,
 * decrypt, desensitization or decryptAndDesensitization on the first target property. Because the
 * params of one call work on the same map in array order, a later param sees the values written by
 * an earlier one. Single-value lookups go through fetchFieldValue or fetchRow.
 */
package io.maple.framework.core.utils;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.DesensitizedUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.cache.dict.DictCache;
import io.maple.framework.core.data.Entity;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.TranslateDictException;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据字典转义器
 */
public class DictTranslator {

    /**
     * Splits the comma-separated codes and joins their TXT values with commas, keeping one slot
     * per code. For example, with items 1=A and 2=B, "1,9,2" gives "A,,B". An unknown dictionary
     * gives "" for the whole value.
     */
    public static String translateMutilple(String dictName, String mutilpleValue) {
        StringBuffer result = new StringBuffer();
        DictCache dictCache = KitAppCacheManager.getDictCache();
        Map dictItemsMap = dictCache.fetchDictItemMap(dictName);
        if (dictItemsMap == null) {
            return "";
        }
        // split(",") drops trailing empty strings, so "1,2," yields two codes and no trailing
        // comma in the result.
        String[] mutilpleValueArray = mutilpleValue.split(",");
        int valueCount = mutilpleValueArray.length;
        for (int i = 0; i < valueCount; i++) {
            if (i > 0) {
                result.append(",");
            }
            // Codes are matched exactly as split, so spaces around a comma make the lookup miss.
            Map row = (Map) dictItemsMap.get(mutilpleValueArray[i]);
            if (row != null) {
                result.append(Utils.toSafeString(row.get("TXT")));
            }
        }
        return result.toString();
    }

    /**
     * 按字典编号及代码取得名称
     *
     * @param dictName 字典编号
     * @param value    字典项值，也是主键
     * @return 字典项文本内容
     * @see #fetchFieldValue
     */
    public static String translate(String dictName, String value) {
        // Follows the fetchFieldValue rules: an unknown dictionary gives "", but an unknown value
        // in a known dictionary gives null.
        return fetchFieldValue(dictName, value, "TXT");
    }

    /**
     * Works in place on row and returns the same object. For dictionary params, source property i
     * is translated into target property i, so both name arrays need at least getPropertyCount
     * entries. The other types read and overwrite only the first target property; for them,
     * getDictId carries the key or the mask type rather than a dictionary id. Params of any other
     * type are skipped.
     */
    public static MapEx translate(MapEx row, TranslateParam[] params) {
        DictCache dictCache = KitAppCacheManager.getDictCache();
        for (int j = 0; j < params.length; j++) {
            TranslateParam param = params[j];
            if (TranslateParam.TRANSLATE_TYPE_DICT.equals(param.getTranslateType())) {
                // Fetched once per dictionary param; the lookups below treat it as a map keyed by
                // item value whose items are MapEx.
                LinkedHashMap dict = dictCache.fetchDictItemMap(param.getDictId());
                for (int i = 0; i < param.getPropertyCount(); i++) {
                    String val = row.getString(param.getSourcePropertyNames()[i], "");
                    // A blank source and a code missing from the dictionary both leave "" in the
                    // target, so every target property of a dictionary param is written.
                    if (StringUtil.isNotBlank(val)) {
                        MapEx dictItem = (MapEx) dict.get(val);
                        val = dictItem != null ? dictItem.getString("TXT") : "";
                    }
                    row.set(param.getTargetPropertyNames()[i], val);
                }
            } else if (TranslateParam.TRANSLATE_TYPE_ENCRYPT.equals(param.getTranslateType())) {
                // Source and target are the same property here, so the plain value is replaced by
                // its hex ciphertext.
                row.set(param.getTargetPropertyNames()[0], encrypt(param.getDictId(), row.getString(param.getTargetPropertyNames()[0])));
            } else if (TranslateParam.TRANSLATE_TYPE_DECRYPT.equals(param.getTranslateType())) {
                row.set(param.getTargetPropertyNames()[0], decrypt(param.getDictId(), row.getString(param.getTargetPropertyNames()[0])));
            } else if (TranslateParam.TRANSLATE_TYPE_DESENSITIZATION.equals(param.getTranslateType())) {
                row.set(param.getTargetPropertyNames()[0], desensitization(param.getDictId(), row.getString(param.getTargetPropertyNames()[0])));
            } else if (TranslateParam.TRANSLATE_TYPE_DECRYPT_DESENSITIZATION.equals(param.getTranslateType())) {
                // getDictId gives the mask type and getKey gives the SM4 key; the helper decrypts
                // before it masks.
                row.set(param.getTargetPropertyNames()[0], decryptAndDesensitization(param.getDictId(), row.getString(param.getTargetPropertyNames()[0]), param.getKey()));
            }
        }
        return row;
    }

    /**
     * 按字典编号、字典项值取得对应一行数据中指定字段的数据
     *
     * @param dictName 字典编号
     * @param rowId    字典项值，也是主键
     * @param fieldId  字典行中key
     * @return 字典行中的字段文本内容
     */
    public static String fetchFieldValue(String dictName, String rowId, String fieldId) {
        // There are two different misses. An unknown dictionary returns "", while a known
        // dictionary without rowId returns null, so callers that need to tell them apart have to
        // check for null.
        DictCache dictCache = KitAppCacheManager.getDictCache();
        Map dictItemsMap = dictCache.fetchDictItemMap(dictName);
        if (dictItemsMap == null) {
            return "";
        }
        Map row = (Map) dictItemsMap.get(rowId);
        if (row == null) {
            return null;
        }
        return Utils.toSafeString(row.get(fieldId));
    }

    /**
     * Delegates unchanged to fetchFieldValue, so the same "" versus null rules apply.
     */
    public static String translate(String dictName, String rowId, String fieldId) {
        return fetchFieldValue(dictName, rowId, fieldId);
    }


    /**
     * 取得主键为rowId字典项对应的行map集合
     *
     * @param dictName 字典编号
     * @param rowId    字典项值，也是主键
     * @return 字典项对应的行数据
     */
    public static Map fetchRow(String dictName, String rowId) {
        // Returns null both for an unknown dictionary and for an unknown rowId, unlike
        // fetchFieldValue.
        DictCache dictCache = KitAppCacheManager.getDictCache();
        Map dictItemsMap = dictCache.fetchDictItemMap(dictName);
        if (dictItemsMap == null) {
            return null;
        }
        return (Map) dictItemsMap.get(rowId);
    }

    /**
     * 单表头数据代码转换
     *
     * @param row   单表头数据
     * @param param 转义描述参数
     */
    public static MapEx translate(MapEx row, TranslateParam param) {
        // Wraps the single param in a one-element array so that the array overload does the work
        // and changes row in place.
        return translate(row, new TranslateParam[]{param});
    }

    /**
     * 单表头实体数据代码转换
     *
     * @param row    单表头数据
     * @param params 转义描述参数
     */
    public static MapEx translate(Entity row, TranslateParam[] params) {
        // The translated values go into the MapEx obtained from toMapEx, and that map is returned.
        // The rules match the MapEx overload, but any exception is rethrown as
        // TranslateDictException.
        DictCache dictCache = KitAppCacheManager.getDictCache();
        MapEx map = row.toMapEx();
        try {
            for (int j = 0; j < params.length; j++) {
                TranslateParam param = params[j];
                if (TranslateParam.TRANSLATE_TYPE_DICT.equals(param.getTranslateType())) {
                    LinkedHashMap dict = dictCache.fetchDictItemMap(param.getDictId());
                    for (int i = 0; i < param.getPropertyCount(); i++) {
                        String val = map.getString(param.getSourcePropertyNames()[i], "");
                        if (StringUtil.isNotBlank(val)) {
                            MapEx dictItem = (MapEx) dict.get(val);
                            val = dictItem != null ? dictItem.getString("TXT") : "";
                        }
                        map.set(param.getTargetPropertyNames()[i], val);
                    }
                } else if (TranslateParam.TRANSLATE_TYPE_ENCRYPT.equals(param.getTranslateType())) {
                    map.set(param.getTargetPropertyNames()[0], encrypt(param.getDictId(), map.getString(param.getTargetPropertyNames()[0])));
                } else if (TranslateParam.TRANSLATE_TYPE_DECRYPT.equals(param.getTranslateType())) {
                    map.set(param.getTargetPropertyNames()[0], decrypt(param.getDictId(), map.getString(param.getTargetPropertyNames()[0])));
                } else if (TranslateParam.TRANSLATE_TYPE_DESENSITIZATION.equals(param.getTranslateType())) {
                    map.set(param.getTargetPropertyNames()[0], desensitization(param.getDictId(), map.getString(param.getTargetPropertyNames()[0])));
                } else if (TranslateParam.TRANSLATE_TYPE_DECRYPT_DESENSITIZATION.equals(param.getTranslateType())) {
                    map.set(param.getTargetPropertyNames()[0], decryptAndDesensitization(param.getDictId(), map.getString(param.getTargetPropertyNames()[0]), param.getKey()));
                }
            }
            return map;
        } catch (Exception e) {
            throw new TranslateDictException("单行数据代码转换错误", e);
        }
    }

    /**
     * 分页数据代码转换
     *
     * @param page   分页数据
     * @param params 转义描述参数
     */
    public static Page<?> translate(Page<?> page, TranslateParam[] params) {
        // Every element of the page data must be an Entity. Each one is turned into a MapEx and
        // translated, and the page's data is then replaced by the list of these maps, so callers
        // get MapEx rows back. Any exception, including a failed cast, is rethrown as
        // TranslateDictException.
        DictCache dictCache = KitAppCacheManager.getDictCache();
        try {
            List rows = (List) page.getData();
            List result = Lists.newArrayList();
            int rowCount = rows.size();
            int paramCount = params.length;

            // Caches each dictionary by id for the length of this call. For example, a page of 100
            // rows using one dictionary fetches it from DictCache once rather than 100 times.
            Map<String, LinkedHashMap> dicts = Maps.newLinkedHashMap();
            for (int i = 0; i < rowCount; i++) {
                Entity item = (Entity) rows.get(i);
                MapEx map = item.toMapEx();
                for (int j = 0; j < paramCount; j++) {
                    TranslateParam param = params[j];
                    if (TranslateParam.TRANSLATE_TYPE_DICT.equals(param.getTranslateType())) {
                        String dictId = param.getDictId();
                        if (!dicts.containsKey(dictId)) {
                            dicts.put(dictId, dictCache.fetchDictItemMap(dictId));
                        }
                        for (int k = 0; k < param.getPropertyCount(); k++) {
                            String val = map.getString(param.getSourcePropertyNames()[k], "");
                            if (StringUtil.isNotBlank(val)) {
                                // If DictCache returned null for this id, that null was cached, so
                                // this get throws and the catch reports it as
                                // TranslateDictException.
                                MapEx dictItem = (MapEx) dicts.get(dictId).get(val);
                                val = dictItem != null ? dictItem.getString("TXT") : "";
                            }
                            map.set(param.getTargetPropertyNames()[k], val);
                        }
                    } else if (TranslateParam.TRANSLATE_TYPE_ENCRYPT.equals(param.getTranslateType())) {
                        // The crypto and mask types use no dictionary, so they never touch the
                        // per-call cache.
                        map.set(param.getTargetPropertyNames()[0], encrypt(param.getDictId(), map.getString(param.getTargetPropertyNames()[0])));
                    } else if (TranslateParam.TRANSLATE_TYPE_DECRYPT.equals(param.getTranslateType())) {
                        map.set(param.getTargetPropertyNames()[0], decrypt(param.getDictId(), map.getString(param.getTargetPropertyNames()[0])));
                    } else if (TranslateParam.TRANSLATE_TYPE_DESENSITIZATION.equals(param.getTranslateType())) {
                        map.set(param.getTargetPropertyNames()[0], desensitization(param.getDictId(), map.getString(param.getTargetPropertyNames()[0])));
                    } else if (TranslateParam.TRANSLATE_TYPE_DECRYPT_DESENSITIZATION.equals(param.getTranslateType())) {
                        map.set(param.getTargetPropertyNames()[0], decryptAndDesensitization(param.getDictId(), map.getString(param.getTargetPropertyNames()[0]), param.getKey()));
                    }
                }
                result.add(map);
            }
            // The same page object is returned after its data is swapped.
            page.setData(result);
            return page;
        } catch (Exception e) {
            throw new TranslateDictException("单行数据代码转换错误", e);
        }
    }

    /**
     * 单表数据代码转换
     *
     * @param rows   单表数据
     * @param params 转义描述参数
     */
    public static List translate(List rows, TranslateParam[] params) {
        // Same flow as the Page overload, but it builds and returns a new list of MapEx and does
        // not write to the input list.
        DictCache dictCache = KitAppCacheManager.getDictCache();
        try {
            List result = Lists.newArrayList();
            int rowCount = rows.size();
            int paramCount = params.length;

            Map<String, LinkedHashMap> dicts = Maps.newLinkedHashMap();
            for (int i = 0; i < rowCount; i++) {
                Entity item = (Entity) rows.get(i);
                MapEx map = item.toMapEx();
                for (int j = 0; j < paramCount; j++) {
                    TranslateParam param = params[j];
                    if (TranslateParam.TRANSLATE_TYPE_DICT.equals(param.getTranslateType())) {
                        String dictId = param.getDictId();
                        if (!dicts.containsKey(dictId)) {
                            dicts.put(dictId, dictCache.fetchDictItemMap(dictId));
                        }
                        for (int k = 0; k < param.getPropertyCount(); k++) {
                            String val = map.getString(param.getSourcePropertyNames()[k], "");
                            if (StringUtil.isNotBlank(val)) {
                                MapEx dictItem = (MapEx) dicts.get(dictId).get(val);
                                val = dictItem != null ? dictItem.getString("TXT") : "";
                            }
                            map.set(param.getTargetPropertyNames()[k], val);
                        }
                    } else if (TranslateParam.TRANSLATE_TYPE_ENCRYPT.equals(param.getTranslateType())) {
                        map.set(param.getTargetPropertyNames()[0], encrypt(param.getDictId(), map.getString(param.getTargetPropertyNames()[0])));
                    } else if (TranslateParam.TRANSLATE_TYPE_DECRYPT.equals(param.getTranslateType())) {
                        map.set(param.getTargetPropertyNames()[0], decrypt(param.getDictId(), map.getString(param.getTargetPropertyNames()[0])));
                    } else if (TranslateParam.TRANSLATE_TYPE_DESENSITIZATION.equals(param.getTranslateType())) {
                        map.set(param.getTargetPropertyNames()[0], desensitization(param.getDictId(), map.getString(param.getTargetPropertyNames()[0])));
                    } else if (TranslateParam.TRANSLATE_TYPE_DECRYPT_DESENSITIZATION.equals(param.getTranslateType())) {
                        map.set(param.getTargetPropertyNames()[0], decryptAndDesensitization(param.getDictId(), map.getString(param.getTargetPropertyNames()[0]), param.getKey()));
                    }
                }
                result.add(map);
            }
            return result;
        } catch (Exception e) {
            throw new TranslateDictException("单行数据代码转换错误", e);
        }
    }

    /**
     * 单表数据代码转换
     *
     * @param rows   单表数据
     * @param params 转义描述参数
     */
    public static List translateMapExList(List rows, TranslateParam[] params) {
        // Unlike translate(List, ...), the rows must already be MapEx and are changed in place,
        // the same list is returned, and exceptions are not wrapped. The loops run param by param
        // over all rows, so every row gets param 1 before any row gets param 2.
        DictCache dictCache = KitAppCacheManager.getDictCache();
        int rowCount = rows.size();
        int paramCount = params.length;
        for (int j = 0; j < paramCount; j++) {
            TranslateParam param = params[j];
            // Fetched once per param before the row loop, whatever the param's type.
            LinkedHashMap dict = dictCache.fetchDictItemMap(param.getDictId());
            for (int i = 0; i < rowCount; i++) {
                MapEx row = (MapEx) rows.get(i);
                if (TranslateParam.TRANSLATE_TYPE_DICT.equals(param.getTranslateType())) {
                    for (int k = 0; k < param.getPropertyCount(); k++) {
                        String val = row.getString(param.getSourcePropertyNames()[k], "");
                        if (StringUtil.isNotBlank(val)) {
                            MapEx dictItem = (MapEx) dict.get(val);
                            val = dictItem != null ? dictItem.getString("TXT") : "";
                        }
                        // Writes straight into the caller's row, so the caller sees the text even
                        // without using the returned list.
                        row.set(param.getTargetPropertyNames()[k], val);
                    }
                } else if (TranslateParam.TRANSLATE_TYPE_ENCRYPT.equals(param.getTranslateType())) {
                    row.set(param.getTargetPropertyNames()[0], encrypt(param.getDictId(), row.getString(param.getTargetPropertyNames()[0])));
                } else if (TranslateParam.TRANSLATE_TYPE_DECRYPT.equals(param.getTranslateType())) {
                    row.set(param.getTargetPropertyNames()[0], decrypt(param.getDictId(), row.getString(param.getTargetPropertyNames()[0])));
                } else if (TranslateParam.TRANSLATE_TYPE_DESENSITIZATION.equals(param.getTranslateType())) {
                    row.set(param.getTargetPropertyNames()[0], desensitization(param.getDictId(), row.getString(param.getTargetPropertyNames()[0])));
                } else if (TranslateParam.TRANSLATE_TYPE_DECRYPT_DESENSITIZATION.equals(param.getTranslateType())) {
                    row.set(param.getTargetPropertyNames()[0], decryptAndDesensitization(param.getDictId(), row.getString(param.getTargetPropertyNames()[0]), param.getKey()));
                }
            }
        }
        return rows;
    }

    /**
     * 单表数据代码转换
     *
     * @param page   单表数据
     * @param params 转义描述参数
     */
    public static Page<?> translateMapExList(Page<?> page, TranslateParam[] params) {
        // Applies the same in-place, param-by-param pass as the List form to the page data;
        // setData then puts back the same list.
        DictCache dictCache = KitAppCacheManager.getDictCache();
        List rows = (List) page.getData();
        int rowCount = rows.size();
        int paramCount = params.length;
        for (int j = 0; j < paramCount; j++) {
            TranslateParam param = params[j];
            LinkedHashMap dict = dictCache.fetchDictItemMap(param.getDictId());
            for (int i = 0; i < rowCount; i++) {
                MapEx row = (MapEx) rows.get(i);
                if (TranslateParam.TRANSLATE_TYPE_DICT.equals(param.getTranslateType())) {
                    for (int k = 0; k < param.getPropertyCount(); k++) {
                        String val = row.getString(param.getSourcePropertyNames()[k], "");
                        if (StringUtil.isNotBlank(val)) {
                            MapEx dictItem = (MapEx) dict.get(val);
                            val = dictItem != null ? dictItem.getString("TXT") : "";
                        }
                        row.set(param.getTargetPropertyNames()[k], val);
                    }
                } else if (TranslateParam.TRANSLATE_TYPE_ENCRYPT.equals(param.getTranslateType())) {
                    row.set(param.getTargetPropertyNames()[0], encrypt(param.getDictId(), row.getString(param.getTargetPropertyNames()[0])));
                } else if (TranslateParam.TRANSLATE_TYPE_DECRYPT.equals(param.getTranslateType())) {
                    row.set(param.getTargetPropertyNames()[0], decrypt(param.getDictId(), row.getString(param.getTargetPropertyNames()[0])));
                } else if (TranslateParam.TRANSLATE_TYPE_DESENSITIZATION.equals(param.getTranslateType())) {
                    row.set(param.getTargetPropertyNames()[0], desensitization(param.getDictId(), row.getString(param.getTargetPropertyNames()[0])));
                } else if (TranslateParam.TRANSLATE_TYPE_DECRYPT_DESENSITIZATION.equals(param.getTranslateType())) {
                    row.set(param.getTargetPropertyNames()[0], decryptAndDesensitization(param.getDictId(), row.getString(param.getTargetPropertyNames()[0]), param.getKey()));
                }
            }
        }
        page.setData(rows);
        return page;
    }

    /**
     * Uses Hutool SM4 keyed with the UTF-8 bytes of key; SM4 takes a 128-bit key, so key must
     * encode to 16 bytes. The output is hex text, and blank input returns "" without encrypting.
     */
    public static String encrypt(String key, String txt) {
        if (StringUtil.isBlank(txt)) {
            return "";
        }
        // A new SM4 instance is built on each call, so different params can use different keys.
        SymmetricCrypto sm4 = SmUtil.sm4(key.getBytes(StandardCharsets.UTF_8));
        return sm4.encryptHex(txt);
    }

    /**
     * Reverses encrypt with the same key and reads the plaintext as UTF-8; blank input gives "".
     */
    public static String decrypt(String key, String txt) {
        if (StringUtil.isBlank(txt)) {
            return "";
        }
        SymmetricCrypto sm4 = SmUtil.sm4(key.getBytes(StandardCharsets.UTF_8));
        return sm4.decryptStr(txt, CharsetUtil.CHARSET_UTF_8);
    }

    /**
     * The type string chooses the Hutool masking rule, and an unknown type returns data unchanged.
     * For ID numbers, 5 leading and 2 trailing characters stay visible: an 18-character number
     * shows 5 characters, then 11 masked ones, then 2.
     */
    public static String desensitization(String desensitizationType, String data) {
        if (StringUtil.isBlank(data)) {
            return "";
        }
        if (TranslateParam.DESENSITIZATION_TYPE_PHONE.equals(desensitizationType)) {
            data = DesensitizedUtil.mobilePhone(data);
        } else if (TranslateParam.DESENSITIZATION_TYPE_NAME.equals(desensitizationType)) {
            data = DesensitizedUtil.chineseName(data);
        } else if (TranslateParam.DESENSITIZATION_TYPE_EMAIL.equals(desensitizationType)) {
            data = DesensitizedUtil.email(data);
        } else if (TranslateParam.DESENSITIZATION_TYPE_ID_NUM.equals(desensitizationType)) {
            data = DesensitizedUtil.idCardNum(data, 5, 2);
        }
        return data;
    }

    /**
     * Decrypts with key first, then masks the plaintext by the same rules as desensitization. The
     * type comes first and the key last, the reverse of decrypt(key, txt).
     */
    public static String decryptAndDesensitization(String desensitizationType, String data, String key) {
        if (StringUtil.isBlank(data)) {
            return "";
        }
        // If decryption throws, no masking happens and the exception reaches the caller; the
        // Entity, List and Page translate overloads wrap it in TranslateDictException.
        data = decrypt(key, data);
        if (TranslateParam.DESENSITIZATION_TYPE_PHONE.equals(desensitizationType)) {
            data = DesensitizedUtil.mobilePhone(data);
        } else if (TranslateParam.DESENSITIZATION_TYPE_NAME.equals(desensitizationType)) {
            data = DesensitizedUtil.chineseName(data);
        } else if (TranslateParam.DESENSITIZATION_TYPE_EMAIL.equals(desensitizationType)) {
            data = DesensitizedUtil.email(data);
        } else if (TranslateParam.DESENSITIZATION_TYPE_ID_NUM.equals(desensitizationType)) {
            data = DesensitizedUtil.idCardNum(data, 5, 2);
        }
        return data;
    }
}
