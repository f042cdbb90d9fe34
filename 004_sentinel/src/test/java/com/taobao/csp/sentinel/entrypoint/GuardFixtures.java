/*
 * Builds rule JSON and publishes it through Sentinels, so every guard test uses the JVM's one app
 * name, and supplies the small service, job and DAO classes that the guard tests' Spring XML files
 * wire up. flow publishes the whole flow rule list in one value, so each call replaces the rules
 * of the call before. thrown and blocked run a call and report what it threw, after removing the
 * proxy's wrapper, so tests can compare the result directly with the guard's block exception.
 */
package com.taobao.csp.sentinel.entrypoint;

import com.alibaba.fastjson.JSON;
import com.taobao.csp.sentinel.Sentinels;
import com.taobao.csp.sentinel.annotation.ClassTrace;
import com.taobao.csp.sentinel.annotation.MethodTrace;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.diamond.client.Diamond;
import com.taobao.hsf.process.component.ProcessComponent.HSFServiceProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.springframework.beans.factory.FactoryBean;

/** Rules published to the config store stand-in, and the services the guard tests call. */
public final class GuardFixtures {

    /** The JVM's test settings (app name, a fresh user.home) are set before any guard runs. */
    static final String APP = Sentinels.APP;

    /** Publishes QPS rules of count 0 (nothing passes): "resource" for every caller, "resource@app" for one. */
    public static void flow(String... resources) {
        // With no arguments the list stays empty and an empty array is published; tests call it
        // that way before cases that expect nothing to be blocked.
        List<Map<String, Object>> rules = new ArrayList<Map<String, Object>>();
        for (String resource : resources) {
            // A name like hello@badApp gives identity hello and limit_app badApp, while a name
            // without @ is used whole with limit_app default.
            String[] parts = resource.split("@");
            Map<String, Object> rule = new LinkedHashMap<String, Object>();
            rule.put("identity", parts[0]);
            rule.put("limit_app", parts.length > 1 ? parts[1] : "default");
            rule.put("grade", 1);
            rule.put("count", 0);
            rules.add(rule);
        }
        Sentinels.publish("-flow", JSON.toJSONString(rules));
    }

    public static void blockPage(String domain, String page) {
        Map<String, String> pages = new HashMap<String, String>();
        pages.put(domain, page);
        // The page map is published raw, under a data id that does not include the app name, and
        // each call replaces the map with this single domain.
        Diamond.publishSingle("domain-block-pages", "asp-sentinel", JSON.toJSONString(pages));
    }

    /** What the call throws, unwrapped from the proxy's undeclared-throwable wrapper; null if it returns. */
    public static Throwable thrown(Callable<?> call) {
        try {
            call.call();
            return null;
        } catch (Throwable t) {
            // Only one level of UndeclaredThrowableException is removed; a JDK proxy wraps a
            // checked exception that its interface does not declare, and unwrapping it lets tests
            // use assertSame against the guard's block exception.
            return t instanceof UndeclaredThrowableException ? t.getCause() : t;
        }
    }

    public static boolean blocked(Callable<?> call) {
        // A call that returns yields null, so blocked is false for it; any BlockException subclass
        // counts as blocked.
        return thrown(call) instanceof BlockException;
    }

    public interface Greeter {
        String hello(String name);

        String bye(String name);
    }

    public static class GreeterImpl implements Greeter {
        public String hello(String name) {
            return "hello " + name;
        }

        public String bye(String name) {
            // A null name is how the tests make the service throw its own exception, which they
            // then check reaches callers unwrapped.
            if (name == null) {
                throw new IllegalArgumentException("no name");
            }
            return "bye " + name;
        }
    }

    /** Implements the service interface through its superclass. */
    public static class AopGreeter extends GreeterImpl {
    }

    /** A consumer bean of the RPC framework: its product is the service proxy. */
    public static class HsfConsumerBean implements FactoryBean<Greeter> {
        public Greeter getObject() {
            // Each call builds a new JDK proxy over a fresh GreeterImpl, with HSFServiceProxy as
            // its handler.
            return (Greeter) Proxy.newProxyInstance(Greeter.class.getClassLoader(), new Class<?>[] {Greeter.class},
                new HSFServiceProxy(new GreeterImpl()));
        }

        public Class<?> getObjectType() {
            // Returning the interface lets Spring match the bean by type without creating its
            // product.
            return Greeter.class;
        }
    }

    /** A consumer bean whose product is a generated class holding the service proxy in a field. */
    public static class DubboConsumerBean implements FactoryBean<Greeter> {
        public Greeter getObject() {
            return new DubboProxy();
        }

        public Class<?> getObjectType() {
            return Greeter.class;
        }
    }

    public static class DubboProxy implements Greeter {
        private final InvocationHandler handler = new HSFServiceProxy(new GreeterImpl());

        public String hello(String name) {
            return call("hello", name);
        }

        public String bye(String name) {
            return call("bye", name);
        }

        private String call(String method, String name) {
            try {
                // Looks up the Greeter method by name with one String parameter and hands it to
                // the handler with this object as the proxy; a RuntimeException, such as the one
                // bye throws, is rethrown as it is, and any other throwable is wrapped in
                // IllegalStateException.
                return (String) handler.invoke(this, Greeter.class.getMethod(method, String.class), new Object[] {name});
            } catch (RuntimeException e) {
                throw e;
            } catch (Throwable t) {
                throw new IllegalStateException(t);
            }
        }
    }

    /**
     * TracingTest publishes count-0 rules for run and rest and expects run to be blocked, rest to
     * pass because of its trace = false, and walk, which has no rule, to pass.
     */
    public static class PlainJob {
        public String run() {
            return "plain run";
        }

        public String walk() {
            return "plain walk";
        }

        @MethodTrace(trace = false)
        public String rest() {
            return "plain rest";
        }
    }

    /**
     * Trace is switched off for the whole class, and run must pass although a count-0 rule names
     * it.
     */
    @ClassTrace(trace = false)
    public static class OffJob {
        public String run() {
            return "off run";
        }
    }

    /**
     * TracingTest expects run to be blocked and other to pass while both have count-0 rules, so on
     * this class only methods marked with MethodTrace are guarded.
     */
    @ClassTrace
    public static class MarkedJob {
        @MethodTrace
        public String run() {
            return "marked run";
        }

        public String other() {
            return "marked other";
        }
    }

    /**
     * TracingTest blocks find with a rule and calls count, which has none, to check that the DAO
     * bean passes through and is reported to the resource hook.
     */
    public static class UserDao {
        public String find(String id) {
            return "user " + id;
        }

        public String count() {
            return "1";
        }
    }
}
