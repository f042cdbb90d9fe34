/*
 * Spring auto-proxy creator that proxies beans whose class is assignable to one of the types
 * resolved by ProxyTypeHolder. For a bean that is already a Spring JDK AOP proxy, it adds no
 * second layer; instead it reaches the existing proxy's advised configuration and appends the
 * creator's advisors there. Other JDK proxies are returned unchanged, and every other bean goes
 * through the normal Spring path. When a type matches, the proxy mode is set from the strategy
 * string just before Spring builds the proxy, so the shared proxyTargetClass flag reflects the
 * last matched bean.
 */
package com.taobao.csp.sentinel.entrypoint;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.util.BeanUtils;
import com.taobao.csp.sentinel.util.TraceProxyUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.aop.Advisor;
import org.springframework.aop.TargetSource;
import org.springframework.aop.framework.AdvisedSupport;
import org.springframework.aop.framework.autoproxy.AbstractAutoProxyCreator;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.core.PriorityOrdered;
import org.springframework.util.CollectionUtils;

public class BeanTypeAutoProxyCreator extends AbstractAutoProxyCreator implements PriorityOrdered {

    private static final long serialVersionUID = -8650586520064930251L;

    private ProxyTypeHolder proxyTypeHolder;
    /**
     * Compared case-insensitively with the ProxyTargetClassStrategy names. A value matching none
     * of them leaves proxyTargetClass as it was.
     */
    private String proxyTargetClassStrategy = ProxyTargetClassStrategy.DEFAULT.name();

    /**
     * Names of beans already handled in the JDK-proxy branches, so repeated calls for the same
     * name skip the reflection and never add advisors twice.
     */
    private final Set<String> innerProxiedBeans = Collections.synchronizedSet(new HashSet<String>());

    public void setProxyTargetClassStrategy(String proxyTargetClassStrategy) {
        this.proxyTargetClassStrategy = proxyTargetClassStrategy;
    }

    public void setProxyTypeHolder(ProxyTypeHolder proxyTypeHolder) {
        this.proxyTypeHolder = proxyTypeHolder;
    }

    /**
     * 对已经是jdk动态代理的bean，不再包一层代理，而是把advisor追加到其已有的advised中
     */
    @Override
    protected Object wrapIfNecessary(Object bean, String beanName, Object cacheKey) {
        if (AopUtils.isJdkDynamicProxy(bean)) {
            if (innerProxiedBeans.contains(beanName)) {
                return bean;
            }
            Class<?> targetClass = AopUtils.getTargetClass(bean);
            // Matching uses the class behind the proxy, because the proxy class itself is not a
            // subclass of the target's class.
            Object[] specificInterceptors = getAdvicesAndAdvisorsForBean(targetClass, beanName, null);
            if (specificInterceptors != DO_NOT_PROXY) {
                try {
                    // A match returns no bean-specific interceptors, so these advisors come from
                    // the common interceptors configured on the creator.
                    Advisor[] myAdvisors = buildAdvisors(beanName, specificInterceptors);

                    InvocationHandler handler = Proxy.getInvocationHandler(bean);

                    Class<?> jdkDynamicAopProxyClass = getJdkDynamicAopProxyClass();
                    // If JdkDynamicAopProxy cannot be loaded, this check is skipped and the
                    // reflective read is attempted anyway; any failure lands in the catch below.
                    if (null == jdkDynamicAopProxyClass || jdkDynamicAopProxyClass.isAssignableFrom(handler.getClass())) {
                        // Reads the handler's private advised field by reflection, so the new
                        // advisors take effect on the live proxy without replacing the bean.
                        AdvisedSupport advised = (AdvisedSupport)BeanUtils.forceGetProperty(handler, "advised");
                        Advisor[] advisorArr = advised.getAdvisors();
                        for (Advisor myAdvisor : myAdvisors) {
                            // ArrayUtils.contains compares with equals, so an advisor already
                            // present is logged and not added again.
                            if (ArrayUtils.contains(advisorArr, myAdvisor)) {
                                RecordLog.info("Advisor of " + myAdvisor.getClass().getName() + " has allready exist");
                            } else {
                                advised.addAdvisor(myAdvisor);
                            }
                        }

                        // Marked only after success. If an exception is thrown first, the name
                        // stays unmarked and a later call retries.
                        innerProxiedBeans.add(beanName);
                    }
                } catch (Exception e) {
                    RecordLog.info("wrap for jdk proxy fail for bean named " + beanName + " with type "
                        + bean.getClass().getName(), e);
                }

            }
            return bean;
        }
        
        // A JDK proxy not recognised by Spring AOP is never wrapped. An HSF bean is only
        // remembered, so later calls for it return at once.
        if(Proxy.isProxyClass(bean.getClass())){ //表示已经是一个jdkproxy
            if (innerProxiedBeans.contains(beanName)) { //已处理过
                return bean;
            }
            if(TraceProxyUtil.isHsfBean(bean)){                    
                innerProxiedBeans.add(beanName);
            }
            return bean;
            
        }
        
        return super.wrapIfNecessary(bean, beanName, cacheKey);
    }

    private Class<?> getJdkDynamicAopProxyClass() {
        try {
            return Class.forName("org.springframework.aop.framework.JdkDynamicAopProxy");
        } catch (Exception e) {
            RecordLog.info(e.getClass().getName(), e);
        }
        return null;
    }

    @Override
    protected Object[] getAdvicesAndAdvisorsForBean(Class beanClass, String beanName, TargetSource customTargetSource)
        throws BeansException {
        // With no holder or an empty type list, nothing is proxied. Types are tried in list order
        // and the first assignable one wins; an exception for one type is logged and the next type
        // is tried.
        if (null != proxyTypeHolder && !CollectionUtils.isEmpty(proxyTypeHolder.getProxyTypes())) {
            Iterator<Class<?>> it = proxyTypeHolder.getProxyTypes().iterator();
            while (it.hasNext()) {
                try {
                    Class<?> mappedClass = it.next();
                    if (isMatch(beanClass, mappedClass)) {
                        RecordLog.info("bean named " + beanName + " of " + beanClass.getName() + " is proxied");
                        // Called here because Spring creates the proxy right after this method
                        // returns, so the flag set now applies to this bean.
                        initProxyTargetClass(beanClass);
                        return PROXY_WITHOUT_ADDITIONAL_INTERCEPTORS;
                    }
                } catch (Exception e) {
                    RecordLog.info(e.getClass().getName(), e);
                }

            }
        }
        return DO_NOT_PROXY;
    }

    private void initProxyTargetClass(Class<?> beanClass) {
        // DEFAULT gives a final class a JDK proxy and any other class a class-based proxy.
        if (StringUtils.equalsIgnoreCase(ProxyTargetClassStrategy.DEFAULT.name(), proxyTargetClassStrategy)) {
            // 如果类本身是final则无法使用基于字节码的代理，改用jdk动态代理。
            if (targetBeanIsFinal(beanClass)) {
                setProxyTargetClass(false);
            } else {
                setProxyTargetClass(true);
            }
        } else if (StringUtils.equalsIgnoreCase(ProxyTargetClassStrategy.PROXY.name(), proxyTargetClassStrategy)) {
            setProxyTargetClass(false);
        } else if (StringUtils.equalsIgnoreCase(ProxyTargetClassStrategy.CGLIB.name(), proxyTargetClassStrategy)) {
            setProxyTargetClass(true);
        }
    }

    protected boolean isMatch(Class<?> beanClass, Class<?> mappedClass) {
        // True when the bean class is the mapped type or a subtype of it, for example an
        // implementation of a mapped interface; null on either side gives false.
        return null != beanClass && null != mappedClass && mappedClass.isAssignableFrom(beanClass);
    }

    private boolean targetBeanIsFinal(Class clazz) {
        // Modifier.toString renders the flags as words such as "public final", so the substring
        // test detects the final modifier.
        String inMods = Modifier.toString(clazz.getModifiers());
        if (inMods.contains("final")) {
            return true;
        }
        return false;
    }

}
