/*
 * An event carrying a deleted entity and a string user id.
 */
package ru.ixnoren.lib.sync.events;

public class EntityDeletedEvent<T> extends EventSource<String, T> {
    public EntityDeletedEvent(String userId, T source) {
        super(userId, source);
    }

}
