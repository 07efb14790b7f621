/*
 * Consumes a multistage delayed message by handing its wrapped payload to the subclass's
 * onMessage. If the wrapper still reports a further delay, it republishes the whole wrapper to the
 * exchange and routing key it arrived on, with the delay from removeAndGetNextDelay set on the
 * outgoing message.
 */
package io.maple.framework.plugins.mq.listener;

import io.maple.framework.plugins.mq.MultistageDelayMessage;
import io.maple.framework.plugins.mq.processor.DelayMessagePostProcessor;

import javax.annotation.Resource;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.messaging.handler.annotation.Payload;

public abstract class AbstractMultiDelayedMessageListener<T> {

	@Resource
	private RabbitTemplate rabbitTemplate;

	public void multiDelayedMessageListener(@Payload final MultistageDelayMessage<T> multistageDelayMessage, final Message message) {
		// The payload is handled before any republish, so an exception thrown by onMessage stops
		// the next stage from being sent.
		onMessage(multistageDelayMessage.getMessage(), message);
		if (multistageDelayMessage.hasNextDelay()) {
			rabbitTemplate.convertAndSend(message.getMessageProperties().getReceivedExchange(),
				message.getMessageProperties().getReceivedRoutingKey(),
				multistageDelayMessage,
				DelayMessagePostProcessor.of(multistageDelayMessage.removeAndGetNextDelay()));
		}

	}

	/**
	 * 处理消费
	 *
	 * @param data    业务消息
	 * @param message 消息体
	 */
	public abstract void onMessage(final T data, final Message message);
}
