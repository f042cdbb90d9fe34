// Stand-in for the RPC framework's Spring service bean: exports its ref when the context is refreshed.
package com.alibaba.dubbo.config.spring;

import com.alibaba.dubbo.config.ServiceConfig;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class ServiceBean<T> extends ServiceConfig<T> implements ApplicationListener<ContextRefreshedEvent> {

    public void onApplicationEvent(ContextRefreshedEvent event) {
        export();
    }
}
