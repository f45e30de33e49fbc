package ru.ixnoren.lib.sync.events;

public class NotificationEvent<T> extends EventSource<String, T> {

    public NotificationEvent(String userId, T source) {
        super(userId, source);
    }

}
