/*
 * Runs as a standalone program that sends one created event holding an Order for each command-line
 * argument through Gateway. Its own event listener removes each name from a shared set as that
 * event comes back. The program exits with 0 once the set empties, or with 1 after about five
 * seconds. The exchange, queue and binding beans connect the configured exchange to the configured
 * queue, and the converter limits which classes Java deserialization may create.
 */
package ru.ixnoren.lib.sync.example;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.FanoutExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.support.converter.SimpleMessageConverter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.EventListener;

import ru.ixnoren.lib.sync.SyncConfiguration;
import ru.ixnoren.lib.sync.events.EntityCreatedEvent;
import ru.ixnoren.lib.sync.service.Gateway;

/**
 * An application that uses the library: sends an order for each argument and waits until all of
 * them come back from RabbitMQ. Its properties are in application.properties.
 */
@SpringBootApplication
@Import(SyncConfiguration.class)
public class ExampleApplication {

    /**
     * A concurrent set, because listener threads remove names while main reads it; duplicate
     * arguments collapse into one entry.
     */
    private final Set<String> waiting = ConcurrentHashMap.newKeySet();

    public record Order(String name) implements Serializable {
    }

    /**
     * Gateway sends with an empty routing key, so a fanout exchange delivers to every bound queue.
     */
    @Bean
    public FanoutExchange exchange(@Value("${rabbitmq.exchange}") String name) {
        // Non-durable, and auto-deleted once no queue is bound to it.
        return new FanoutExchange(name, false, true);
    }

    @Bean
    public Queue queue(@Value("${rabbitmq.queue}") String name) {
        // Non-durable and non-exclusive, and deleted once its last consumer stops.
        return new Queue(name, false, false, true);
    }

    @Bean
    public Binding binding(Queue queue, FanoutExchange exchange) {
        return BindingBuilder.bind(queue).to(exchange);
    }

    /**
     * Events travel Java-serialized inside a spring-messaging message; spring-amqp reads only the
     * classes listed here.
     */
    @Bean
    public SimpleMessageConverter messageConverter() {
        SimpleMessageConverter converter = new SimpleMessageConverter();
        converter.setAllowedListPatterns(List.of("ru.ixnoren.lib.sync.events.*", "org.springframework.messaging.*",
                "java.util.*", Order.class.getName()));
        return converter;
    }

    @EventListener
    public void onCreated(EntityCreatedEvent<Order> event) {
        System.out.println("received " + event.getSource().name() + " from " + event.getUserId());
        waiting.remove(event.getSource().name());
    }

    public static void main(String[] args) throws InterruptedException {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        Set<String> waiting = context.getBean(ExampleApplication.class).waiting;
        // Filled before any send, so an event that comes back quickly still finds its name to
        // remove.
        waiting.addAll(List.of(args));
        Gateway gateway = context.getBean(Gateway.class);
        for (String name : args) {
            gateway.send(new EntityCreatedEvent<>("example", new Order(name)));
        }
        // Polls at most 50 times, 100 ms apart, so the wait is capped near 5 seconds and ends
        // early once every name has arrived.
        for (int i = 0; i < 50 && !waiting.isEmpty(); i++) {
            Thread.sleep(100);
        }
        if (!waiting.isEmpty()) {
            System.out.println("did not arrive: " + waiting);
        }
        // The exit code is 0 only if every name arrived, otherwise 1.
        System.exit(SpringApplication.exit(context, () -> waiting.isEmpty() ? 0 : 1));
    }
}
