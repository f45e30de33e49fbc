/*
 * The base class for every sync event. It holds a non-null payload, a user id and its creation
 * time in epoch milliseconds. It reports its generic type from the payload's runtime class, so
 * Spring can match it to listeners declared for a specific payload type.
 */
package ru.ixnoren.lib.sync.events;

import java.io.Serializable;

import org.springframework.core.ResolvableType;
import org.springframework.core.ResolvableTypeProvider;

public abstract class EventSource<K, T> implements Serializable, ResolvableTypeProvider {

    private static final long serialVersionUID = 7099057708183571937L;

    private final long timestamp;

    private T source;

    private K userId;

    public EventSource(K userId, T source) {
        if (source == null) {
            throw new IllegalArgumentException(
                    "null source");
        }
        this.userId = userId;
        this.source = source;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return getClass().getName() + "[source=" + source + "]";
    }

    @Override
    public ResolvableType getResolvableType() {
        // For example, new EntityCreatedEvent<>("u1", order), where order is an Order, resolves to
        // EntityCreatedEvent<Order>. Each subclass shown has one type parameter, matching the
        // single generic supplied here.
        return ResolvableType.forClassWithGenerics(getClass(),
                ResolvableType.forInstance(source));
    }

    public long getTimestamp() {
        return timestamp;
    }

    public T getSource() {
        return source;
    }

    public K getUserId() {
        return userId;
    }
}
