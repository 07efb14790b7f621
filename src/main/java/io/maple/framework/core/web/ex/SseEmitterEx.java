/*
 * An SseEmitter subclass that also implements Serializable; both constructors only delegate to
 * SseEmitter's matching constructors.
 */
package io.maple.framework.core.web.ex;

import java.io.Serializable;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * SseEmitter 添加 java.io.Serializable 接口
 */
public class SseEmitterEx extends SseEmitter implements Serializable
{
    public SseEmitterEx()
    {
    }

    public SseEmitterEx( Long timeout )
    {
        super( timeout );
    }
}
