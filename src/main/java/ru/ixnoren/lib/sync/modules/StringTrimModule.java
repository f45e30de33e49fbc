/*
 * Registers a String deserializer that reads each value the way Jackson's standard
 * StringDeserializer does and then trims it, so every String target arrives trimmed, including
 * elements of String lists.
 */
package ru.ixnoren.lib.sync.modules;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.deser.std.StringDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

/**
 * Trims leading and trailing white space from every JSON string read into a String; writing is
 * unchanged.
 */
public class StringTrimModule extends SimpleModule {

    public StringTrimModule() {
        addDeserializer(String.class, new StdScalarDeserializer<String>(String.class) {
            @Override
            public String deserialize(JsonParser parser, DeserializationContext context) throws IOException {
                String value = StringDeserializer.instance.deserialize(parser, context);
                // JSON null stays null instead of failing; trim strips leading and trailing
                // characters up to U+0020, so "  Ann  " becomes "Ann".
                return value == null ? null : value.trim();
            }
        });
    }
}
