/*
 * An event carrying a newly created entity and a string user id.
 */
package ru.ixnoren.lib.sync.events;

public class EntityCreatedEvent<T> extends EventSource<String, T> {
    public EntityCreatedEvent(String userId, T source) {
        super(userId, source);
    }

}
