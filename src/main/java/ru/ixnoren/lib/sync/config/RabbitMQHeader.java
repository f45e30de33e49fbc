/*
 * Names of message headers, kept as shared string constants.
 */
package ru.ixnoren.lib.sync.config;

public class RabbitMQHeader {
    public static final String TYPE = "type";
    public static final String RELATES_TO = "relatesTo";
    public static final String EVENT = "event";
}
