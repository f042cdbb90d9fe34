/*
 * Registers a Spring MVC resource handler that serves requests under /admin/ from
 * classpath:/static/. For example, /admin/index.html maps to static/index.html on the classpath.
 */
package com.github.welteza.security.generator.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class WebConfig extends WebMvcConfigurerAdapter {

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        /**
         * /admin/**为客户端请求路径
         * classpath:/static/为服务器路径
         */
        registry.addResourceHandler("/admin/**").addResourceLocations("classpath:/static/");
        // Keeps the superclass's resource handler registrations in addition to this mapping.
        super.addResourceHandlers(registry);
    }
}
