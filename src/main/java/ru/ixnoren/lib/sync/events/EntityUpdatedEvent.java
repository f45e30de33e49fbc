/*
 * An event carrying an entity's new state and, optionally, its previous state.
 */
package ru.ixnoren.lib.sync.events;

public class EntityUpdatedEvent<T> extends EventSource<String, T> {
    private T oldSource;

    public EntityUpdatedEvent(String userId, T source, T oldSource) {
        super(userId, source);
        this.oldSource = oldSource;
    }

    /**
     * This constructor leaves oldSource null, so getOldSource returns null for events built with
     * it.
     */
    public EntityUpdatedEvent(String userId, T source) {
        super(userId, source);
    }

    public T getOldSource() {
        return oldSource;
    }
}
