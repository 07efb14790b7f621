/*
 * Pushes server-sent events to the connections held in the SSE cache, keyed by SSE id. send
 * targets one id and sendToAll walks every cached entry; both go through sendMessage. sendMessage
 * turns the content into a string, sends it with a fresh GUID as the event id, and reports the
 * outcome as an SseSendResult. An id with no emitter is logged and skipped, or reported as a
 * failure, and nothing is sent to it.
 */
package io.maple.framework.core.kit.sse;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.utils.ExceptionUtils;
import io.maple.framework.core.utils.JSONUtils;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.core.web.ex.SseEmitterEx;
import io.maple.framework.listener.Application;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;

/**
 * sse消息发送的辅助类
 */
public abstract class KitSseHelper {

    private static final Logger log = LoggerFactory.getLogger(KitSseHelper.class);


    public static void sendToAll(Object content) {
        // The loop runs directly over the map that the cache returns.
        Map<?, ?> connectedSSEs = KitAppCacheManager.getSseCache().getData();
        for (Map.Entry<?, ?> connectedSSE : connectedSSEs.entrySet()) {
            SseEmitterEx sseEmitterEx = (SseEmitterEx) connectedSSE.getValue();
            String sseId = (String) connectedSSE.getKey();
            if (sseEmitterEx == null) {
                log.warn("the sseId '{}' is not connected, ignored.. ", sseId);
                continue;
            }
            // Each send result is discarded; a failed send to one id is only logged and the loop
            // goes on to the next.
            sendMessage(sseId, sseEmitterEx, content);
        }
    }

    public static SseSendResult send(String sseId, Object content) {
        SseEmitterEx sseEmitterEx = KitAppCacheManager.getSseCache().get(sseId);
        if (sseEmitterEx == null) {
            log.error("the sseId '{}' is not connected", sseId);
            return SseSendResult.create(false);
        }

        return sendMessage(sseId, sseEmitterEx, content);
    }

    private static SseSendResult sendMessage(String sseId, SseEmitterEx sseEmitterEx, Object content) {

        // Starts as a failure with no message id; only a completed send changes it.
        SseSendResult sseSendResult = SseSendResult.create(false);
        Object contentVal;
        if (content instanceof Number || content instanceof String || content instanceof Boolean ||
                content instanceof Character || content == null) {
            // Scalars are sent as their string form, and null is sent as the text "null".
            contentVal = String.valueOf(content);
        } else if (content instanceof Date) {
            // A Date is sent as epoch milliseconds, so new Date(0) becomes "0".
            contentVal = ((Date) content).getTime() + "";
        } else {
            // BO，DTO等自定义对象类型，都需要转成 json 字符串
            contentVal = JSONUtils.toJSONString(content);
        }

        try {
            AppConfig appConfig = Application.getInstance().getAppConfig();
            String sendMsgId = Utils.newGuid();
            // Each event carries the configured reconnect time, the generated id, and the data
            // marked as UTF-8 JSON.
            sseEmitterEx.send(SseEmitterEx.event()
                    .reconnectTime(appConfig.getSseReconnectTime())
                    .id(sendMsgId)
                    .data(contentVal, MediaType.APPLICATION_JSON_UTF8)
            );
            sseSendResult.setSuccess(true);
            sseSendResult.setMsgId(sendMsgId);
        } catch (IOException e) {
            sseSendResult.setSuccess(false);
            log.error("sse msg send failed, sseId is '{}', exception is '{}'", sseId, ExceptionUtils.getRootMessage(e));
        }
        return sseSendResult;
    }
}
