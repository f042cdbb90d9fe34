/*
 * Starts one Spring context from tracing.xml for the whole class and checks how its proxies guard
 * beans: plain classes with trace annotations, DAO beans named by type, RPC consumer beans and
 * cache clients. Each test publishes its own count-0 flow rules before calling a bean, since flow
 * replaces the whole rule list. Resources are named with method(), so they match the names the
 * guards generate. The hook test installs a resource hook that records every guarded call, then
 * puts the default hook back.
 */
package com.taobao.csp.sentinel.entrypoint;

import static com.taobao.csp.sentinel.entrypoint.GuardFixtures.blocked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taobao.csp.sentinel.entrypoint.GuardFixtures.Greeter;
import com.taobao.csp.sentinel.entrypoint.GuardFixtures.MarkedJob;
import com.taobao.csp.sentinel.entrypoint.GuardFixtures.OffJob;
import com.taobao.csp.sentinel.entrypoint.GuardFixtures.PlainJob;
import com.taobao.csp.sentinel.entrypoint.GuardFixtures.UserDao;
import com.taobao.csp.sentinel.hook.HookTarget;
import com.taobao.csp.sentinel.slots.block.callbacks.CallbackManager;
import com.taobao.csp.sentinel.slots.block.callbacks.DefaultResourceHook;
import com.taobao.csp.sentinel.slots.block.callbacks.ResourceHook;
import com.taobao.csp.sentinel.util.MethodUtil;
import com.taobao.tair.TairManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** Method tracing and cache-client guards in a Spring context whose beans are proxied by type. */
public class TracingTest {

    private static ClassPathXmlApplicationContext ctx;

    @BeforeClass
    public static void start() {
        // An empty rule list is published first, so rules from other test classes in the JVM are
        // not in force while the context starts.
        GuardFixtures.flow();
        ctx = new ClassPathXmlApplicationContext("tracing.xml");
    }

    @AfterClass
    public static void stop() {
        ctx.close();
    }

    static String method(Class<?> type, String name, Class<?>... params) throws Exception {
        // With no params this matches methods without arguments, such as PlainJob.run; the name it
        // returns is what flow must publish.
        return MethodUtil.getMethodName(type.getMethod(name, params));
    }

    @Test
    public void traceAnnotationsDecideWhichMethodsAreGuarded() throws Exception {
        GuardFixtures.flow(method(PlainJob.class, "run"), method(PlainJob.class, "rest"), method(OffJob.class, "run"),
            method(MarkedJob.class, "run"), method(MarkedJob.class, "other"));
        final PlainJob plain = ctx.getBean(PlainJob.class);
        final MarkedJob marked = ctx.getBean(MarkedJob.class);
        assertTrue(blocked(() -> plain.run()));
        // walk has no rule and passes; rest, OffJob.run and MarkedJob.other all have count-0 rules
        // but must still return normally.
        assertEquals("plain walk", plain.walk());
        assertEquals("plain rest", plain.rest());
        assertEquals("off run", ctx.getBean(OffJob.class).run());
        assertTrue(blocked(() -> marked.run()));
        assertEquals("marked other", marked.other());
    }

    @Test
    public void typedBeansAndConsumerProxiesAreGuarded() throws Exception {
        GuardFixtures.flow(method(UserDao.class, "find", String.class), method(Greeter.class, "hello", String.class));
        // the unknown type name in the holder is skipped; the known types are proxied
        final UserDao dao = ctx.getBean(UserDao.class);
        // The DAO bean must be an AOP proxy; find has a rule and is blocked, while count has none
        // and passes.
        assertTrue(AopUtils.isAopProxy(dao));
        assertTrue(blocked(() -> dao.find("1")));
        assertEquals("1", dao.count());
        final Greeter consumer = ctx.getBean("hsfConsumer", Greeter.class);
        assertTrue(blocked(() -> consumer.hello("a")));
        assertEquals("bye a", consumer.bye("a"));
    }

    @Test
    public void cacheRulesBlockAGroupOrOneNamespace() throws Exception {
        // tair:groupB names a whole group and tair:groupA:2 one namespace of group A, so a's
        // namespace 1 works, while a's namespace 2 and b's namespace 1 are blocked.
        GuardFixtures.flow("tair:groupB", "tair:groupA:2");
        final TairManager a = (TairManager) ctx.getBean("tairA");
        final TairManager b = (TairManager) ctx.getBean("tairB");
        assertTrue(a.put(1, "k", "v").isSuccess());
        assertEquals("v", a.get(1, "k").getValue());
        assertTrue(blocked(() -> a.put(2, "k", "v")));
        assertTrue(blocked(() -> b.get(1, "k")));
    }

    @Test
    public void resourceHookRunsTheGuardedCalls() throws Exception {
        // With no rules nothing is blocked, so every guarded call reaches the hook.
        GuardFixtures.flow();
        final List<String> seen = new ArrayList<String>();
        CallbackManager.setResourceHook(new ResourceHook() {
            public Object doHook(HookTarget target) throws Throwable {
                // Records the type and resource, then runs the guarded call so that its result
                // still reaches the caller.
                seen.add(target.getType() + " " + target.getResource());
                return target.call();
            }

            public boolean needHock(String name, String type) {
                return true;
            }
        });
        try {
            assertEquals("plain walk", ctx.getBean(PlainJob.class).walk());
            assertEquals("1", ctx.getBean(UserDao.class).count());
            assertEquals("bye a", ctx.getBean("hsfConsumer", Greeter.class).bye("a"));
            assertTrue(((TairManager) ctx.getBean("tairB")).put(3, "k", "v").isSuccess());
        } finally {
            CallbackManager.setResourceHook(new DefaultResourceHook());
        }
        // The expected list is in call order, one entry per guarded call with its guard's type;
        // the cache resource is group plus namespace, here tair:groupB:3.
        assertEquals(Arrays.asList("NOTIFY_C " + method(PlainJob.class, "walk"), "DAO " + method(UserDao.class, "count"),
            "HSF_C " + method(Greeter.class, "bye", String.class), "TAIR tair:groupB:3"), seen);
    }
}
