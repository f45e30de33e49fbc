/*
 * Boots the example application with a set of test listeners against RabbitMQ and checks the round
 * trip through Gateway. The tests expect Spring events to reach only listeners whose event and
 * source types match, sends to go to a named exchange or be dropped, and JSON to be read as
 * snake_case with trimmed strings. Listener methods push what they receive into blocking queues,
 * and the test thread polls those queues with a five-second timeout, so each test waits for
 * asynchronous delivery instead of sleeping.
 */
package ru.ixnoren.lib.sync;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.event.EventListener;

import ru.ixnoren.lib.sync.events.EntityCreatedEvent;
import ru.ixnoren.lib.sync.events.EntityUpdatedEvent;
import ru.ixnoren.lib.sync.events.EventSource;
import ru.ixnoren.lib.sync.example.ExampleApplication;
import ru.ixnoren.lib.sync.example.ExampleApplication.Order;
import ru.ixnoren.lib.sync.mappers.SnakeCaseObjectMapper;
import ru.ixnoren.lib.sync.service.Gateway;

/**
 * Listing Listeners here is what makes it a bean, since it carries no component annotation.
 */
@SpringBootTest(classes = {ExampleApplication.class, SyncTest.Listeners.class})
class SyncTest {

    // Public camelCase fields, which the mapper writes as user_name, birth_date and tags.
    public static class Person {
        public String userName;
        public LocalDate birthDate;
        public List<String> tags;
    }

    /**
     * Not a component, so the library's scan of its package does not pick it up elsewhere.
     */
    public static class Listeners {
        /**
         * Unbounded queues filled on listener threads and drained by the test thread; poll returns
         * null if nothing arrives within the timeout.
         */
        final BlockingQueue<EntityCreatedEvent<Order>> created = new LinkedBlockingQueue<>();
        final BlockingQueue<EntityUpdatedEvent<Order>> updated = new LinkedBlockingQueue<>();
        final BlockingQueue<EventSource<?, ?>> other = new LinkedBlockingQueue<>();
        final BlockingQueue<Person> persons = new LinkedBlockingQueue<>();

        @EventListener
        public void onCreated(EntityCreatedEvent<Order> event) {
            created.add(event);
        }

        @EventListener
        public void onUpdated(EntityUpdatedEvent<Order> event) {
            updated.add(event);
        }

        /**
         * Declares an anonymous auto-delete queue bound to the fanout exchange sync.test.other, so
         * this listener sees only what is sent to that exchange.
         */
        @RabbitListener(bindings = @QueueBinding(value = @Queue(autoDelete = "true"),
                exchange = @Exchange(value = "sync.test.other", type = "fanout", autoDelete = "true")))
        public void onOther(EventSource<?, ?> event) {
            other.add(event);
        }

        /**
         * Declares the queue by name, so a message published to the default exchange with routing
         * key sync.test.json reaches it.
         */
        @RabbitListener(queuesToDeclare = @Queue(name = "sync.test.json", autoDelete = "true"))
        public void onPerson(Person person) {
            persons.add(person);
        }
    }

    @Autowired
    Gateway gateway;

    @Autowired
    Listeners listeners;

    @Autowired
    RabbitTemplate rabbitTemplate;

    private final ObjectMapper mapper = SnakeCaseObjectMapper.getSnakeCaseObjectMapper();

    @Test
    void roundTripReachesOnlyListenersOfTheEventAndSourceType() throws Exception {
        // This source is a String, so the Order-typed created listener must skip it; otherwise the
        // first poll below would return u1 instead of u2.
        gateway.send(new EntityCreatedEvent<>("u1", "not an order"));
        gateway.send(new EntityCreatedEvent<>("u2", new Order("new")));
        gateway.send(new EntityUpdatedEvent<>("u3", new Order("after"), new Order("before")));

        EntityCreatedEvent<Order> created = listeners.created.poll(5, TimeUnit.SECONDS);
        assertThat(created.getUserId()).isEqualTo("u2");
        assertThat(created.getSource()).isEqualTo(new Order("new"));
        EntityUpdatedEvent<Order> updated = listeners.updated.poll(5, TimeUnit.SECONDS);
        assertThat(updated.getSource()).isEqualTo(new Order("after"));
        assertThat(updated.getOldSource()).isEqualTo(new Order("before"));
    }

    @Test
    void sendGoesToTheNamedExchangeAndDropsWithoutOne() throws Exception {
        // A null exchange is expected to drop the message, so the created queue's first entry must
        // then be "default" rather than "dropped".
        gateway.send(new EntityCreatedEvent<>("u", new Order("dropped")), null);
        gateway.send(new EntityCreatedEvent<>("u", new Order("named")), "sync.test.other");
        gateway.send(new EntityCreatedEvent<>("u", new Order("default")));

        assertThat(listeners.other.poll(5, TimeUnit.SECONDS).getSource()).isEqualTo(new Order("named"));
        assertThat(listeners.created.poll(5, TimeUnit.SECONDS).getSource()).isEqualTo(new Order("default"));
    }

    @Test
    void nullSourceIsRefused() {
        // The event constructor itself rejects a null source, before anything is sent.
        assertThrows(IllegalArgumentException.class, () -> new EntityCreatedEvent<>("u", null));
    }

    @Test
    void rabbitListenerReadsSnakeCaseJsonTrimmed() throws Exception {
        Person sent = new Person();
        sent.userName = "  Ann  ";
        sent.birthDate = LocalDate.of(2000, 1, 2);
        sent.tags = List.of(" a ");
        // The empty exchange name is RabbitMQ's default exchange, which routes by queue name; the
        // body is snake_case JSON with untrimmed strings.
        rabbitTemplate.send("", "sync.test.json",
                MessageBuilder.withBody(mapper.writeValueAsBytes(sent)).setContentType("application/json").build());

        Person person = listeners.persons.poll(5, TimeUnit.SECONDS);
        assertThat(person.userName).isEqualTo("Ann");
        assertThat(person.birthDate).isEqualTo(LocalDate.of(2000, 1, 2));
        assertThat(person.tags).containsExactly("a");
    }

    @Test
    void snakeCaseObjectMapperWritesIsoDatesAndReadsTrimmed() throws Exception {
        Person person = new Person();
        person.userName = " Ann ";
        person.birthDate = LocalDate.of(2000, 1, 2);

        // Writing keeps the spaces, writes the LocalDate as an ISO string and includes the null
        // field.
        assertThat(mapper.writeValueAsString(person))
                .isEqualTo("{\"user_name\":\" Ann \",\"birth_date\":\"2000-01-02\",\"tags\":null}");
        // birth_date is absent, so it stays null; the null list element survives trimming as null.
        Person read = mapper.readValue("{\"user_name\": \" Ann \", \"tags\": [\" a \", null]}", Person.class);
        assertThat(read.userName).isEqualTo("Ann");
        assertThat(read.tags).containsExactly("a", null);
        // The accessor returns one shared instance on every call.
        assertThat(SnakeCaseObjectMapper.getSnakeCaseObjectMapper()).isSameAs(mapper);
    }
}
