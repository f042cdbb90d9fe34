/*
 * Publishes flow, degrade and authority rules once for the class through Sentinels.publish, then
 * drives guarded entries in three ways: SphU, which throws a BlockException subclass when a call
 * is blocked; SphO, which returns false instead; and Sentinels.passes, which counts the calls that
 * pass inside a context with an origin. The rules live in the config store under the app name
 * shared by the whole JVM, so tests that republish a data id put it back in a finally block. Each
 * test uses its own resource names so that its traffic does not feed another test's limits.
 */
package com.taobao.csp.sentinel;

import static com.taobao.csp.sentinel.Sentinels.APP;
import static com.taobao.csp.sentinel.Sentinels.passes;
import static com.taobao.csp.sentinel.Sentinels.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taobao.csp.sentinel.context.ContextUtil;
import com.taobao.csp.sentinel.slots.block.authority.AuthorityException;
import com.taobao.csp.sentinel.slots.block.degrade.DegradeException;
import com.taobao.csp.sentinel.slots.block.flow.FlowException;
import com.taobao.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.taobao.csp.sentinel.slots.system.SentinelSystemException;
import com.taobao.csp.sentinel.util.FlowIntervalUtil;
import com.taobao.diamond.client.Diamond;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules published to the config store, checked on guarded calls. */
public class RulesTest {

    @BeforeClass
    public static void rules() {
        // The rules are written with single quotes, and replace turns every one into a double
        // quote before publishing, so no rule value here may contain an apostrophe.
        publish("-flow", ("[{'identity':'r-qps','count':1,'grade':1},{'identity':'r-thread','count':1,'grade':0},"
            + "{'identity':'r-origin','limit_app':'appA','count':1,'grade':1},{'identity':'r-origin','limit_app':'other','count':10,'grade':1},"
            + "{'identity':'r-write','strategy':1,'ref_identity':'r-read','count':1,'grade':1,'usingTokens':false},"
            + "{'identity':'r-bucket','count':4,'grade':1},{'identity':'r-no-bucket','count':4,'grade':1},"
            + "{'identity':'r-chain','strategy':2,'ref_identity':'ctx-a','count':1,'grade':1,'usingTokens':false}]").replace('\'', '"'));
        publish("-degrade", "[{\"identity\":\"r-slow\",\"degrade_rt\":10,\"time_window\":1},"
            + "{\"identity\":\"r-error\",\"degrade_rt\":2,\"time_window\":1,\"strategy\":1}]");
        publish("-authority", "[{\"identity\":\"r-white\",\"limit_app\":\"appA,appB\",\"strategy\":0},"
            + "{\"identity\":\"r-black\",\"limit_app\":\"appC\",\"strategy\":1}]");
    }

    @Test
    public void qpsRulePassesTheFirstCallsAndBlocksTheRest() throws Exception {
        Entry first = SphU.entry("r-qps");
        first.exit();
        // The first call passed outside the loop, so counting starts at 1; when a FlowException
        // ends the loop, passed holds how many calls got through.
        int passed = 1;
        try {
            for (; passed < 30; passed++) {
                SphU.entry("r-qps").exit();
            }
            fail("never blocked");
        } catch (FlowException e) {
            // The r-qps rule sets no limit_app, and the assertion requires the blocking rule to
            // report "default" for it.
            assertEquals("default", e.getRuleLimitApp());
        }
        assertTrue("passed " + passed, passed >= 1 && passed <= 5);
        // Once blocked, SphO reports r-qps as refused with false rather than throwing; r-free has
        // no rule, so it enters and must be closed with SphO.exit.
        assertFalse(SphO.entry("r-qps"));
        assertTrue(SphO.entry("r-free"));
        SphO.exit();
    }

    @Test
    public void tokenKnobTurnsTheBucketOff() {
        // tokens on: a new rule's bucket holds count * maxTokens (3) for a burst
        int bucket = passes("r-bucket", NodeType.CUSTOM, "ctx-token", "", 30);
        assertTrue("passed " + bucket, bucket >= 10 && bucket <= 13);
        // The token switch is published raw, not wrapped in data and ver as publish does, and the
        // finally block sets it back to true so later tests keep the bucket.
        Diamond.publishSingle(APP + "-token", "asp-sentinel", "false");
        try {
            // tokens off: the pass count over the flow interval, averaged per second, stays within count
            assertEquals(4 * FlowIntervalUtil.INTERVAL, passes("r-no-bucket", NodeType.CUSTOM, "ctx-token", "", 30));
        } finally {
            Diamond.publishSingle(APP + "-token", "asp-sentinel", "true");
        }
    }

    @Test
    public void threadRuleBlocksWhileThreadsAreInside() throws Exception {
        // Entry a stays open, so one thread is inside r-thread when the second entry is tried;
        // with grade 0 and a count of 1, that second entry must be refused.
        Entry a = SphU.entry("r-thread");
        try {
            SphU.entry("r-thread");
            fail("a second thread count passed a count of 1");
        } catch (FlowException expected) {
        }
        // Once a exits, the count drops and a fresh entry passes.
        a.exit();
        SphU.entry("r-thread").exit();
    }

    @Test
    public void limitAppNamesOneOriginOtherCoversTheRest() {
        // appA has its own rule of count 1, so 1 to 3 of its 20 calls pass; appB has no rule of
        // its own and falls under "other" with count 10, so at least 10 but not all 40 pass.
        int a = passes("r-origin", NodeType.CUSTOM, "ctx-origin", "appA", 20);
        int b = passes("r-origin", NodeType.CUSTOM, "ctx-origin", "appB", 40);
        assertTrue(a + " " + b, a >= 1 && a <= 3 && b >= 10 && b < 40);
        // Neither rule may hold an empty origin: all 20 calls must pass.
        assertEquals(20, passes("r-origin", NodeType.CUSTOM, "ctx-origin", "", 20));
    }

    @Test
    public void relateRuleMeasuresTheReferredResource() {
        // Before r-read has traffic, all 3 writes pass; r-read has no rule, so its 3 calls pass
        // too, and that traffic on the referred resource must then block every write.
        assertEquals(3, passes("r-write", NodeType.CUSTOM, "ctx-rel", "", 3));
        assertEquals(3, passes("r-read", NodeType.CUSTOM, "ctx-rel", "", 3));
        assertEquals(0, passes("r-write", NodeType.CUSTOM, "ctx-rel", "", 3));
    }

    @Test
    public void chainRuleAppliesInItsContextOnly() {
        // In ctx-a, the context the chain rule names, only 2 of 5 calls pass; in ctx-b the rule
        // does not apply and all 5 pass.
        assertEquals(2, passes("r-chain", NodeType.CUSTOM, "ctx-a", "", 5));
        assertEquals(5, passes("r-chain", NodeType.CUSTOM, "ctx-b", "", 5));
    }

    @Test
    public void degradeRuleBlocksPastItsRtAndReopensAfterItsWindow() throws Exception {
        int calls = 0;
        try {
            // Each call stays inside for 25 ms, above the degrade_rt of 10, and the rule must
            // block within 20 calls but not before 5 have passed.
            for (; calls < 20; calls++) {
                Entry e = SphU.entry("r-slow");
                Thread.sleep(25);
                e.exit();
            }
            fail("never degraded");
        } catch (DegradeException expected) {
        }
        assertTrue(calls >= 5);
        assertFalse(SphO.entry("r-slow"));
        // The 1.5 s sleep is the wait allowed for the time_window of 1 to lapse, after which the
        // resource must accept calls again.
        Thread.sleep(1500);
        SphU.entry("r-slow").exit();
    }

    @Test
    public void degradeRuleOnExceptionsCountsTracedExceptions() throws Exception {
        // With strategy 1, r-error is judged by traced exceptions against its degrade_rt of 2; two
        // traced exceptions are enough for the next SphO entry to be refused.
        for (int i = 0; i < 2; i++) {
            Entry e = SphU.entry("r-error");
            Tracer.trace(IllegalStateException.class.getName());
            e.exit();
        }
        assertFalse(SphO.entry("r-error"));
    }

    @Test
    public void authorityListsPassAndBlockByOrigin() {
        // r-white lets only appA and appB through, yet an empty origin must also pass; r-black
        // refuses only appC.
        assertEquals(1, passes("r-white", NodeType.CUSTOM, "ctx-auth", "appA", 1));
        assertEquals(0, passes("r-white", NodeType.CUSTOM, "ctx-auth", "appC", 1));
        assertEquals(1, passes("r-white", NodeType.CUSTOM, "ctx-auth", "", 1));
        assertEquals(0, passes("r-black", NodeType.CUSTOM, "ctx-auth", "appC", 1));
        assertEquals(1, passes("r-black", NodeType.CUSTOM, "ctx-auth", "appA", 1));
        // passes swallows every BlockException, so the exception type is checked by a direct entry
        // in the same context and origin; ContextUtil.exit in finally leaves the thread with no
        // context afterwards.
        ContextUtil.enter("ctx-auth", "appC");
        try {
            SphU.entry("r-black");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof AuthorityException);
        } finally {
            ContextUtil.exit();
        }
    }

    @Test
    public void systemRuleBlocksInboundPastItsQps() throws Exception {
        // a later rule of the same group with no threshold keeps the first one's limit
        publish("-system", "[{\"qps\":1},{\"maxThread\":0}]");
        // Four CUSTOM entries come first, and the test expects them not to use up the inbound qps
        // of 1: at least 2 inbound calls must still pass afterwards.
        try {
            for (int i = 0; i < 4; i++) {
                SphU.entry("r-custom", NodeType.CUSTOM).exit();
            }
            int passed = 0;
            try {
                for (; passed < 10; passed++) {
                    // URL and HSFIN entries alternate, so both inbound types share the one limit,
                    // and the first refusal must be a SentinelSystemException.
                    SphU.entry(passed % 2 == 0 ? "r-url" : "r-hsf", passed % 2 == 0 ? NodeType.URL : NodeType.HSFIN).exit();
                }
                fail("inbound never blocked");
            } catch (SentinelSystemException expected) {
                assertEquals("qps exceeded", expected.getMessage());
            }
            assertTrue(passed >= 2);
            // A CUSTOM entry still passes while the inbound limit is exceeded.
            SphU.entry("r-custom", NodeType.CUSTOM).exit();
        } finally {
            // An empty list removes the system rule, which the URL entry after this block relies
            // on to pass.
            publish("-system", "[]");
        }
        SphU.entry("r-url", NodeType.URL).exit();
    }

    @Test
    public void blankConfigKeepsTheRules() throws Exception {
        // Both an empty data field and a bare blank value are published for the flow id, and the
        // existing flow rules must survive both.
        publish("-flow", "");
        com.taobao.diamond.client.Diamond.publishSingle(Sentinels.APP + "-flow", "asp-sentinel", " ");
        assertTrue(FlowRuleManager.hasConfig("r-qps"));
        assertTrue(FlowRuleManager.hasConfig("r-chain"));
    }
}
