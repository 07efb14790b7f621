/*
 * Turns a message code into display text by looking the code up in the business message cache,
 * optionally overridden by or filled in from a parameter map.
 */
package io.maple.framework.core.app.message;

import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.AbstractReplaceCallBack;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.system.entity.BusinessMessage;

import java.util.regex.Matcher;

/**
 * 消息代码翻译器
 */
public class MessageTranslator {

    /**
     * Returns null when the cache has no entry for the code, which both translate methods turn
     * into a fixed not-configured notice naming the code.
     */
    private static BusinessMessage getMessage(String messageCode) {
        return KitAppCacheManager.getBusinessMessageCache().get(messageCode);
    }

    /**
     * 返回消息代码指向的消息内容
     */
    public static String translate(String messageCode) {
        BusinessMessage message = getMessage(messageCode);
        if (message == null) {
            return "业务异常消息代码：[" + messageCode + "],未进行配置！";
        }
        return message.getContent();
    }

    /**
     * 采用params中的message值作为返回value
     * 若没有message值，则采用messageCode翻译为相应的消息，再将
     * params中的键值替换为消息中的占位符
     */
    public static String translate(String messageCode, final MapEx<?, ?> params) {
        // Null or empty params skip both the message override and placeholder filling.
        if (params == null || params.isEmpty()) {
            return translate(messageCode);
        }
        String msg = params.getString("message");
        if (StringUtil.isNotBlank(msg)) {
            return msg;
        }

        BusinessMessage message = getMessage(messageCode);
        if (message == null) {
            return "业务异常消息代码：[" + messageCode + "],未进行配置！";
        }

        // Each {word} in the content is replaced by the params value under that word, e.g. "User
        // {name} locked" with name=tom gives "User tom locked".
        return Utils.replaceAll(message.getContent(), "\\{(\\w+)\\}", new AbstractReplaceCallBack() {
            @Override
            public String doReplace(String text, int index, Matcher matcher) {
                return Utils.toSafeString(params.get(matcher.group(1)));
            }
        });
    }

}
