/*
 * Turns on CORS for every request path with Spring's default registration, which allows any origin
 * and the GET, HEAD and POST methods.
 */
package net.mideto.mac.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 跨域配置
 *
 */
@Configuration
public class MyWebMvcConfigurer implements WebMvcConfigurer {

  @Override
    public void addCorsMappings(CorsRegistry registry) {
        registry.addMapping("/**");
    }

}
