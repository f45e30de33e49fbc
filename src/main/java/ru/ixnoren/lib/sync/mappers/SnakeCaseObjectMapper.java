/*
 * Lazily builds one process-wide Jackson mapper with the same snake_case, date and module settings
 * as the RabbitMQ listener converter, for use outside the listener pipeline.
 */
package ru.ixnoren.lib.sync.mappers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.TimeZone;

import ru.ixnoren.lib.sync.modules.StringTrimModule;

public class SnakeCaseObjectMapper {

    private static ObjectMapper snakeCaseObjectMapper = null;

    /**
     * Synchronized, so concurrent first calls cannot each build a mapper. Every later call returns
     * the first instance, and all callers share its configuration.
     */
    public static synchronized ObjectMapper getSnakeCaseObjectMapper() {
        if (snakeCaseObjectMapper == null) {
            snakeCaseObjectMapper = new ObjectMapper();
            snakeCaseObjectMapper.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);
            snakeCaseObjectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
            snakeCaseObjectMapper.setTimeZone(TimeZone.getDefault());
            snakeCaseObjectMapper.registerModules(new JavaTimeModule(), new StringTrimModule());
        }
        return snakeCaseObjectMapper;
    }
}
