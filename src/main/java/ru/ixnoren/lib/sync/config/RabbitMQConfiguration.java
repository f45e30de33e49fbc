/*
 * Sets up how RabbitMQ listener methods turn incoming messages into Java objects. A Jackson
 * converter that reads snake_case JSON with ISO-style dates is wrapped in a handler method
 * factory. That factory is installed for every @RabbitListener endpoint through
 * configureRabbitListeners.
 */
package ru.ixnoren.lib.sync.config;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.TimeZone;

import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.annotation.RabbitListenerConfigurer;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistrar;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.handler.annotation.support.DefaultMessageHandlerMethodFactory;

import ru.ixnoren.lib.sync.modules.StringTrimModule;

@Configuration
@EnableRabbit
public class RabbitMQConfiguration implements RabbitListenerConfigurer {

    @Bean
    public MappingJackson2MessageConverter consumerJackson2MessageConverter() {
        MappingJackson2MessageConverter mappingJackson2MessageConverter = new MappingJackson2MessageConverter();
        // Snake case means a JSON field such as user_id binds to the Java property userId.
        mappingJackson2MessageConverter.getObjectMapper().setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);
        // Dates are written as ISO-8601 text instead of epoch numbers, and JavaTimeModule below is
        // what lets java.time types be handled at all.
        mappingJackson2MessageConverter.getObjectMapper().disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        mappingJackson2MessageConverter.getObjectMapper().setTimeZone(TimeZone.getDefault());
        mappingJackson2MessageConverter.getObjectMapper().registerModules(new JavaTimeModule(), new StringTrimModule());
        return mappingJackson2MessageConverter;
    }

    @Bean
    public DefaultMessageHandlerMethodFactory messageHandlerMethodFactory() {
        DefaultMessageHandlerMethodFactory factory = new DefaultMessageHandlerMethodFactory();
        // Inside a @Configuration class this call goes through the Spring proxy, so the factory
        // gets the same converter bean rather than a second instance.
        factory.setMessageConverter(consumerJackson2MessageConverter());
        return factory;
    }

    @Override
    public void configureRabbitListeners(RabbitListenerEndpointRegistrar registrar) {
        // Without this registration, listeners use the registrar's default factory and never see
        // the converter configured above.
        registrar.setMessageHandlerMethodFactory(messageHandlerMethodFactory());
    }

}
