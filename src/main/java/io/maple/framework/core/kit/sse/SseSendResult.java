/*
 * Outcome of one SSE send: whether it succeeded and the event id that was used. Lombok generates
 * the accessors and the constructor.
 */
package io.maple.framework.core.kit.sse;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SseSendResult {

    /**
     * sse msg 发送是否成功
     */
    private boolean success;

    /**
     * 该次消息发送的id
     */
    private String msgId;

    /**
     * The message id is left null, as for unconnected ids and failed sends.
     */
    public static SseSendResult create(boolean success) {
        return new SseSendResult(success, null);
    }

    public static SseSendResult create(boolean success, String msgId) {
        return new SseSendResult(success, msgId);
    }
}
