/*
 * Starts a Spring context from an XML file, takes the Greeter objects that the RPC guards built
 * there, and checks which calls they block under count-0 flow rules from GuardFixtures.flow.
 * Resource names come from method(), so a rule only matches if it names the same interface or
 * class that the guard uses. The client IP and calling app name set through RequestCtxUtil decide
 * whether a call is guarded and what origin it carries, and both are reset after each test.
 */
package com.taobao.csp.sentinel.entrypoint;

import static com.taobao.csp.sentinel.entrypoint.GuardFixtures.blocked;
import static com.taobao.csp.sentinel.entrypoint.GuardFixtures.thrown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.dubbo.config.spring.ServiceBean;
import com.taobao.csp.sentinel.entrypoint.GuardFixtures.Greeter;
import com.taobao.csp.sentinel.entrypoint.GuardFixtures.GreeterImpl;
import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.slots.clusterbuilder.ClusterBuilderSlot;
import com.taobao.csp.sentinel.util.MachineGroupUtil;
import com.taobao.csp.sentinel.util.MethodUtil;
import com.taobao.hsf.app.spring.util.HSFSpringProviderBean;
import com.taobao.hsf.util.RequestCtxUtil;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** RPC provider and consumer guards, installed in Spring contexts the way a host application declares them. */
public class RpcGuardsTest {

    static String method(Class<?> type, String name) throws Exception {
        // Looks up the public method taking one String and returns the resource name MethodUtil
        // gives it, the form the flow rules must use.
        return MethodUtil.getMethodName(type.getMethod(name, String.class));
    }

    @After
    public void clearRequest() {
        // Clears the client IP and app name a test set, so the next test starts without them.
        RequestCtxUtil.setClientIp(null);
        RequestCtxUtil.setAppNameOfClient(null);
    }

    @Test
    public void registrarsWrapProviderTargets() throws Exception {
        GuardFixtures.flow(method(Greeter.class, "hello"));
        ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("rpc-registrars.xml");
        try {
            final Greeter hsf = (Greeter) ctx.getBean(HSFSpringProviderBean.class).getTarget();
            final Greeter dubbo = (Greeter) ((ServiceBean<?>) ctx.getBean("dubboProvider")).getRef();
            // The HSF provider's target and the dubbo service's ref must both have been replaced
            // by JDK proxies when the context started.
            assertTrue(Proxy.isProxyClass(hsf.getClass()) && Proxy.isProxyClass(dubbo.getClass()));

            // A client address other than this machine's makes the guard apply; the local address
            // is tried at the end of the test.
            RequestCtxUtil.setClientIp("192.0.2.7");
            // The guard throws one shared block exception, so assertSame checks it by identity
            // after thrown removes the proxy wrapper.
            assertSame(BlockException.THROW_OUT_EXCEPTION, thrown(() -> hsf.hello("a")));
            assertSame(BlockException.THROW_OUT_EXCEPTION, thrown(() -> dubbo.hello("a")));
            assertEquals("bye a", hsf.bye("a"));
            assertEquals("bye a", dubbo.bye("a"));
            // the service's own exception reaches the caller unwrapped, and is counted
            ClusterNode bye = ClusterBuilderSlot.getClusterNode(method(Greeter.class, "bye"));
            double before = bye.totalException();
            assertTrue(thrown(() -> hsf.bye(null)) instanceof IllegalArgumentException);
            assertTrue(thrown(() -> dubbo.bye(null)) instanceof IllegalArgumentException);
            // totalException is a double, hence the 0.1 tolerance; two failing bye calls, one per
            // provider, must add exactly 2.
            assertEquals(before + 2, bye.totalException(), 0.1);

            // a dubbo call is counted in its own context, with the calling app as origin
            RequestCtxUtil.setAppNameOfClient("dubboCaller");
            dubbo.bye("a");
            assertNotNull(bye.getOriginCountMap().get("dubboCaller"));

            // a call from this machine's own address is not guarded, and gets the service's own exception
            RequestCtxUtil.setClientIp(MachineGroupUtil.localIp);
            assertEquals("hello a", hsf.hello("a"));
            assertTrue(thrown(() -> hsf.bye(null)) instanceof IllegalArgumentException);
        } finally {
            ctx.close();
        }
    }

    @Test
    public void methodInterceptorsGuardProvidersAndConsumers() throws Exception {
        // Two rules: the interface's hello is blocked for every caller, and GreeterImpl's hello
        // only for badApp.
        GuardFixtures.flow(method(Greeter.class, "hello"), method(GreeterImpl.class, "hello") + "@badApp");
        ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("rpc-interceptors.xml");
        try {
            // provider bean guarded by the AOP interceptor; the rule names one calling app
            final Greeter aop = ctx.getBean("aopProvider", Greeter.class);
            RequestCtxUtil.setAppNameOfClient("badApp");
            assertSame(BlockException.THROW_OUT_EXCEPTION, thrown(() -> aop.hello("a")));
            RequestCtxUtil.setAppNameOfClient("goodApp");
            // goodApp must pass, so this bean is guarded under the GreeterImpl name, where only
            // badApp is limited, and not under the interface rule that covers every caller.
            assertEquals("hello a", aop.hello("a"));

            // the service bean's ref and its provider bean's target are wrapped when the context starts
            ServiceBean<?> service = (ServiceBean<?>) ctx.getBean("dubboProvider");
            final Greeter served = (Greeter) service.getProviderBean().getTarget();
            // The provider bean's target and the service's ref must be one object, and the
            // interface rule must block it.
            assertSame(service.getRef(), served);
            assertSame(BlockException.THROW_OUT_EXCEPTION, thrown(() -> served.hello("a")));
            assertEquals("bye a", served.bye("a"));

            final Greeter dubboConsumer = ctx.getBean("dubboConsumer", Greeter.class);
            final Greeter hsfConsumer = ctx.getBean("hsfConsumer", Greeter.class);
            // Consumers are checked with blocked, which accepts any BlockException rather than
            // only the shared instance.
            assertTrue(blocked(() -> dubboConsumer.hello("a")));
            assertTrue(blocked(() -> hsfConsumer.hello("a")));
            assertEquals("bye a", dubboConsumer.bye("a"));
            assertEquals("bye a", hsfConsumer.bye("a"));
            assertTrue(thrown(() -> dubboConsumer.bye(null)) instanceof IllegalArgumentException);
        } finally {
            ctx.close();
        }
    }
}
