/*
 * Spring configuration that component-scans the sync package, so the gateway and RabbitMQ setup
 * below get registered.
 */
package ru.ixnoren.lib.sync;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(basePackages = "ru.ixnoren.lib.sync")
public class SyncConfiguration {
}
