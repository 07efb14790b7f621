/*
 * Sets a fixed delay in milliseconds on an outgoing AMQP message, and is passed to
 * RabbitTemplate.convertAndSend to delay one send.
 */
package io.maple.framework.plugins.mq.processor;

import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessagePostProcessor;

public class DelayMessagePostProcessor implements MessagePostProcessor {

	private final int delayMillis;

	private DelayMessagePostProcessor(final int delayMillis) {
		this.delayMillis = delayMillis;
	}

	public static DelayMessagePostProcessor of(final int delayMillis) {
		return new DelayMessagePostProcessor(delayMillis);
	}

	@Override
	public Message postProcessMessage(final Message message) throws AmqpException {
		// Spring AMQP writes this value into the message's x-delay header and returns the same
		// message instance.
		message.getMessageProperties().setDelay(delayMillis);
		return message;
	}

}
