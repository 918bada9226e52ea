/*
 * Exposes three default-locale DateFormat beans: date and time, date only, and time only. They
 * share one type, so each is picked by its bean name, which is its method name.
 */
package net.mideto.mac.config;

import java.text.DateFormat;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 日期格式化注入
 *
 */
@Configuration
public class DateTimeFormatConfiguration {

    @Bean
    public DateFormat dateTimeFormatter() {
        return DateFormat.getDateTimeInstance();
    }

    @Bean
    public DateFormat dateFormatter() {
        return DateFormat.getDateInstance();
    }

    @Bean
    public DateFormat TimeFormatter() {
        return DateFormat.getTimeInstance();
    }

}
