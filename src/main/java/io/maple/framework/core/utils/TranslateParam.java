/*
 * Describes how one or more source properties are turned into target properties: by dictionary
 * lookup, encryption, decryption, masking, or decryption followed by masking. The factory methods
 * and constructors fill translateType, dictId, the paired source and target name arrays, and
 * propertyCount. Only the decrypt-then-mask factory sets key. After construction only dictId can
 * be changed, and the array getters hand out the internal arrays themselves.
 */
package io.maple.framework.core.utils;

import io.maple.framework.core.utils.exceptions.TranslateParamException;

public class TranslateParam {

    /**
     * Holds the dictionary id for the dictionary type, the masking code for the masking types, and
     * the key argument when built by the encrypt or decrypt factory.
     */
    private String dictId;
    /**
     * Parallel to targetPropertyNames: the value of sourcePropertyNames[i] is written to
     * targetPropertyNames[i].
     */
    private String[] sourcePropertyNames;
    private String[] targetPropertyNames;
    /**
     * Always equals the length of both arrays, or 0 after the no-argument constructor.
     */
    private int propertyCount;

    /**
     * Left null by every other factory and constructor.
     */
    private String key;

    public static final int DEFAULT_PROPERTY_INDEX_VALUE = 0;

    private String translateType;

    /**
     * Codes stored in translateType and compared as strings.
     */
    public static final String TRANSLATE_TYPE_DICT = "01";
    public static final String TRANSLATE_TYPE_ENCRYPT = "02";
    public static final String TRANSLATE_TYPE_DECRYPT = "03";
    public static final String TRANSLATE_TYPE_DESENSITIZATION = "04";
    public static final String TRANSLATE_TYPE_DECRYPT_DESENSITIZATION = "05";

    /**
     * Masking codes, passed in as desensitizationType and stored in dictId.
     */
    public static final String DESENSITIZATION_TYPE_PHONE = "01";
    public static final String DESENSITIZATION_TYPE_NAME = "02";
    public static final String DESENSITIZATION_TYPE_EMAIL = "03";
    public static final String DESENSITIZATION_TYPE_ID_NUM = "04";

    /**
     * 用于加密的转码参数，源字段和目标字段相同
     */
    public static TranslateParam createEncryptTranslateParam( String key, String propName )
    {
        // The four-argument constructor puts key into dictId, so the key field stays null here and
        // in the decrypt factory.
        return new TranslateParam( TRANSLATE_TYPE_ENCRYPT, key, propName, propName );
    }

    /**
     * 用于解密的转码参数
     */
    public static TranslateParam createDecryptTranslateParam( String key, String propName )
    {
        return new TranslateParam( TRANSLATE_TYPE_DECRYPT, key, propName, propName );
    }

    /**
     * 用于脱敏的转码参数
     * 不需要指定目标字段名，目标字段与源字段相同
     */
    public static TranslateParam createDesensitizationTranslateParam( String desensitizationType, String propName )
    {
        return new TranslateParam( TRANSLATE_TYPE_DESENSITIZATION, desensitizationType, propName, propName );
    }

    /**
     * 用于解密后再脱敏的转码参数
     * 不需要指定目标字段名，目标字段与源字段相同
     */
    public static TranslateParam createDecryptDesensitizationTranslateParam( String key, String desensitizationType, String propName )
    {
        // Built field by field because no constructor accepts both a key and a masking type.
        TranslateParam translateParam = new TranslateParam();
        translateParam.translateType = TRANSLATE_TYPE_DECRYPT_DESENSITIZATION;
        translateParam.dictId = desensitizationType;
        translateParam.sourcePropertyNames = new String[]{ propName };
        translateParam.targetPropertyNames = new String[]{ propName };
        translateParam.propertyCount = 1;
        translateParam.key = key;

        return translateParam;
    }

    public TranslateParam()
    {
    }

    public TranslateParam( String dictId, String sourcePropertyName, String targetPropertyName )
    {
        this.translateType = TRANSLATE_TYPE_DICT;

        this.dictId = dictId;
        this.sourcePropertyNames = new String[]{ sourcePropertyName };
        this.targetPropertyNames = new String[]{ targetPropertyName };
        this.propertyCount = 1;

    }

    public TranslateParam( String translateType, String dictId, String sourcePropertyName, String targetPropertyName )
    {
        this.translateType = translateType;

        this.dictId = dictId;
        this.sourcePropertyNames = new String[]{ sourcePropertyName };
        this.targetPropertyNames = new String[]{ targetPropertyName };
        this.propertyCount = 1;

    }

    /**
     * Under Java overload rules, three or four String arguments pick the fixed-arity constructors,
     * so this one runs for two arguments (which throw), five or more, or an explicit array; for
     * example ("d", "a", "b", "c", "e") gives sources [a, c] and targets [b, e], count 2.
     */
    public TranslateParam( String dictId, String ... propertyKeyPairs  )
    {
        this.translateType = TRANSLATE_TYPE_DICT;

        int pairLen = propertyKeyPairs.length;
        // An empty or odd list means some source lacks a target, so the constructor rejects it
        // before allocating.
        if( pairLen == 0 || ( pairLen % 2 != 0 ) )
        {
            throw new TranslateParamException( "转码原字段和目标字段不对应，请检查" );
        }

        this.dictId = dictId;

        int arrLen = pairLen / 2;
        sourcePropertyNames = new String[arrLen];
        targetPropertyNames = new String[arrLen];

        int j = 0;
        for( int i = 0; i < pairLen; i++  )
        {
            if( i % 2 == 0 )
            {
                // j advances at each even index after the first, so pair k lands at index k.
                if( i > 0  )
                {
                    j++;
                }
                sourcePropertyNames[j] = propertyKeyPairs[i];
            }
            else
            {
                targetPropertyNames[j] = propertyKeyPairs[i];
            }
        }

        propertyCount = arrLen;

    }

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    public String[] getSourcePropertyNames() {
        return sourcePropertyNames;
    }

    public String[] getTargetPropertyNames() {
        return targetPropertyNames;
    }

    public int getPropertyCount() {
        return propertyCount;
    }

    public String getTranslateType() {
        return translateType;
    }

    public String getKey() {
        return key;
    }
}
