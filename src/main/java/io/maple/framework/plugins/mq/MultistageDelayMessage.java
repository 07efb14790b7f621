/*
 * Holds a message with an ordered list of delays that are used up one at a time: callers check
 * hasNextDelay, then removeAndGetNextDelay takes the head. With delays 1000 and 5000, the calls
 * return 1000, then 5000, and then hasNextDelay is false.
 */
package io.maple.framework.plugins.mq;

import cn.hutool.core.collection.CollUtil;

import java.util.List;

import lombok.Data;

/**
 * 延迟消息对象
 * 使用延迟队列实现多任务的重试时间间隔执行效果
 */
@Data
public class MultistageDelayMessage<T> {
    /**
     * 原始消息
     */
    private T message;
    /**
     * 延迟时间
     */
    private List<Integer> delayMillis;

    /**
     * 初始化延迟消息队列
     *
     * @param message
     * @param delayMillis
     * @param <T>
     * @return
     */
    public static <T> MultistageDelayMessage<T> of(T message, List<Integer> delayMillis) {
        MultistageDelayMessage<T> instance = new MultistageDelayMessage<>();
        instance.setMessage(message);
        instance.setDelayMillis(delayMillis);

        return instance;
    }


    /**
     * 初始化延迟消息队列
     *
     * @param message
     * @param <T>
     * @return
     */
    public static <T> MultistageDelayMessage<T> of(T message, Integer... delayMillis) {
        // The varargs are copied into an ArrayList, so removing delays later works.
        return of(message, CollUtil.newArrayList(delayMillis));
    }

    public int removeAndGetNextDelay() {
        // On an empty list this throws IndexOutOfBoundsException, and a null element throws when
        // it is unboxed.
        return delayMillis.remove(0);
    }

    public boolean hasNextDelay() {
        return !delayMillis.isEmpty();
    }
}
