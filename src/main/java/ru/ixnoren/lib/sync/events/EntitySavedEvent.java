/*
 * An event carrying a saved entity and a string user id.
 */
package ru.ixnoren.lib.sync.events;

public class EntitySavedEvent<T> extends EventSource<String, T> {
    public EntitySavedEvent(String userId, T source) {
        super(userId, source);
    }

}
