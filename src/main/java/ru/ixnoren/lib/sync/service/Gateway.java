/*
 * Bridges Spring application events and RabbitMQ. send publishes an event to the configured
 * exchange, or to a given one, using an empty routing key. listen takes events from the input
 * queue and republishes each one as a Spring application event, so local event listeners receive
 * it.
 */
package ru.ixnoren.lib.sync.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Service;

import ru.ixnoren.lib.sync.events.EventSource;

@Service
public class Gateway {
    private static final Logger log = LoggerFactory.getLogger(Gateway.class);
    private final RabbitTemplate rabbitTemplate;
    private final ApplicationEventPublisher publisher;

    @Value("${rabbitmq.exchange}")
    private String exchange;

    public <T extends EventSource> void send(T message) {
        send(message, exchange);
    }

    public <T extends EventSource> void send(T message, String exchange) {
        // With a null exchange nothing is sent, and no exception reaches the caller; only an error
        // is logged.
        if (exchange != null) {
            rabbitTemplate.convertAndSend(exchange, "", MessageBuilder.withPayload(message).build());
        } else {
            log.error("exchange is null");
        }
    }

    /**
     * The queue name comes from rabbitmq.queue and defaults to input. The payload is converted by
     * the factory set in RabbitMQConfiguration.
     */
    @RabbitListener(queues = "${rabbitmq.queue:input}")
    public void listen(Message<? extends EventSource> message) {
        // Because the payload is a ResolvableTypeProvider, Spring matches listeners against its
        // generic payload type, not just the event class.
        publisher.publishEvent(message.getPayload());
    }

    public Gateway(final RabbitTemplate rabbitTemplate, final ApplicationEventPublisher publisher) {
        this.rabbitTemplate = rabbitTemplate;
        this.publisher = publisher;
    }
}
