/*
 * A flow-control rule that picks a statistics node from the caller's origin and the strategy, then
 * decides whether one more call may pass against count. When usingToken is set and
 * TokenOpenUtil.isOpen is on, requesterExceedToken runs a token bucket, refilled by tokenRate per
 * elapsed window and guarded by a lazily created mutex. Otherwise the current thread count or pass
 * QPS, plus one, is compared against count. setCount and setSampleCount recompute tokenRate.
 * resetStoreTokens copies bucket state from another rule. equals and hashCode cover identity,
 * grade, group, strategy, limit app and ref identity, but not count or the token settings.
 */
package com.taobao.csp.sentinel.slots.block.flow;

import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.node.Node;
import com.taobao.csp.sentinel.slots.block.AbstractRule;
import com.taobao.csp.sentinel.slots.block.RuleConstant;
import com.taobao.csp.sentinel.slots.clusterbuilder.ClusterBuilderSlot;
import com.taobao.csp.sentinel.util.ExceedRateUtil;
import com.taobao.csp.sentinel.util.SentinelStringUtil;
import com.taobao.csp.sentinel.util.TokenOpenUtil;

import java.math.BigDecimal;
import java.util.Random;

public class FlowRule extends AbstractRule {
    public static final String DEFAULT = "default";
    public static final String OTHER = "other";

    private int grade;
    private double count;
    private int strategy;
    private String ref_identity;
    /**
     * Windows per second; windowWidth is 1000 divided by this, 100 with the default of 10.
     */
    private int sampleCount = 10;

    private boolean usingToken = true;

    private double initialTokens = 0;
    /**
     * Multiplier for the bucket cap: with count 10, stored tokens never exceed 30.
     */
    private double maxTokenRate = 3.0;
    /**
     * Created on first use by mutex(); volatile so the double-checked creation publishes a fully
     * built object.
     */
    private volatile Object mutexDoNotUseDirectly;

    private long lastAddTokenTime = 0;
    private double storedTokens = 0;
    /**
     * Tokens added per elapsed window: count 25 with sampleCount 10 gives 2.5.
     */
    private double tokenRate = 0;
    private volatile long windowWidth = 1000 / sampleCount;

    public boolean isUsingTokens() {
        return usingToken;
    }

    public void setUsingTokens(boolean usingTokens) {
        this.usingToken = usingTokens;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(int sampleCount) {
        // Non-positive values fall back to 10, which keeps the division below from dividing by
        // zero; the integer division makes 3 give 333-wide windows.
        if (sampleCount <= 0) {
            sampleCount = 10;
        }
        this.sampleCount = sampleCount;
        this.windowWidth = 1000 / sampleCount;
        resetFlowConfig();
    }

    public double getInitialTokens() {
        return initialTokens;
    }

    public void setInitialTokens(double initialTokens) {
        this.initialTokens = initialTokens;
    }

    public double getMaxTokens() {
        return maxTokenRate;
    }

    public void setMaxTokens(double maxTokens) {
        this.maxTokenRate = maxTokens;
    }

    private Object mutex() {
        // Reads the volatile field once into a local, and locks only when it is still null.
        Object mutex = mutexDoNotUseDirectly;
        if (mutex == null) {
            synchronized (this) {
                mutex = mutexDoNotUseDirectly;
                if (mutex == null) {
                    mutexDoNotUseDirectly = mutex = new Object();
                }
            }
        }
        return mutex;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
        resetFlowConfig();
    }

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public String getRef_identity() {
        return ref_identity;
    }

    public void setRef_identity(String ref_identity) {
        this.ref_identity = ref_identity;
    }

    private void resetFlowConfig() {
        // Rounds half-up to four decimals: count 1 over 3 samples gives 0.3333.
        BigDecimal bd = new BigDecimal(this.count / sampleCount);
        BigDecimal bd2 = bd.setScale(4, BigDecimal.ROUND_HALF_UP);
        this.tokenRate = bd2.doubleValue();
    }

    /**
     * Copies the other rule's stored tokens and last refill time, so this rule carries on from
     * that rule's bucket instead of starting empty.
     */
    public void resetStoreTokens(FlowRule rule) {
        this.storedTokens = rule.storedTokens;
        this.lastAddTokenTime = rule.lastAddTokenTime;
    }

    @Override
    public boolean passCheck(Context context, DefaultNode node, int acquireCount, Object... args) {

        // A rule whose group check fails or that has no limit app does not apply, so the call
        // passes.
        if (!super.passGroupCheck()) {
            return true;
        }

        String limitApp = getLimit_app();
        if (limitApp == null) {
            return true;
        }

        boolean hasExceed = true;
        String requester = context.getOrigin();
        Node selectedNode = selectNodeByRequesterAndStrategy(requester, context, node);
        // No node to measure, for example when the strategy does not match this context, means the
        // rule does not apply.
        if (selectedNode == null) {
            return true;
        }

        if (this.usingToken && TokenOpenUtil.isOpen) {
            hasExceed = requesterExceedToken(selectedNode,acquireCount);
            if (hasExceed) {
                return false;
            }
        } else {
            // This path counts the call as one whatever acquireCount is: with count 5 and 5
            // current, 6 > 5 blocks.
            int curCount = avgUsedTokens(selectedNode);

            curCount++;
            if (curCount > count) {
                return false;
            }
        }
        return true;
    }

    private int avgUsedTokens(Node node) {
        if (node == null) {
            return -1;
        }


        // Thread grade measures concurrent threads; any other grade uses pass QPS truncated to an
        // int.
        return grade == RuleConstant.THREAD ? node.curThreadNum() : (int)node.passReqQps();

    }

    /**
     * Checks an exact limit-app match first, then "default", then "other" for origins that no rule
     * of this resource names. DIRECT measures the origin node, or the cluster node for "default".
     * RELATE measures the ref identity's cluster node. CHAIN measures the given node only when the
     * context name equals ref identity. An empty ref identity or unknown strategy yields null.
     */
    private Node selectNodeByRequesterAndStrategy(String requester, Context context, DefaultNode node) {
        // The limit app has a higher priority.
        String limitApp = this.getLimit_app();

        if (limitApp.equals(requester)) {
            if (strategy == RuleConstant.DIRECT) {
                return context.getOriginNode();
            } else {
                String refIdentity = getRef_identity();
                if (StringUtils.isEmpty(refIdentity)) {
                    return null;
                }

                if (strategy == RuleConstant.RELATE) {

                    return ClusterBuilderSlot.getClusterNode(this.getRef_identity());
                } else if (strategy == RuleConstant.CHAIN) {
                    if (!refIdentity.equals(context.getName())) {
                        return null;
                    }
                    return node;
                }

            }
        } else if (this.getLimit_app().equals(DEFAULT)) {
            if (strategy == RuleConstant.DIRECT) {
                // A "default" rule limits the resource's total across all origins, not one
                // caller's traffic.
                return node.getClusterNode();
            } else {
                String refIdentity = getRef_identity();
                if (StringUtils.isEmpty(refIdentity)) {
                    return null;
                }

                if (strategy == RuleConstant.RELATE) {

                    return ClusterBuilderSlot.getClusterNode(this.getRef_identity());
                } else if (strategy == RuleConstant.CHAIN) {
                    if (!refIdentity.equals(context.getName())) {
                        return null;
                    }
                    return node;
                }

            }
        } else if (limitApp.equals(OTHER)) {
            // 对于other的情况比较特殊
            if (FlowRuleManager.isOtherOrigin(requester, this.getIdentity())) {
                // An origin that some other rule names exactly is left to that rule, so this
                // branch returns null for it.
                if (strategy == RuleConstant.DIRECT) {
                    return context.getOriginNode();
                } else {

                    String refIdentity = getRef_identity();
                    if (StringUtils.isEmpty(refIdentity)) {
                        return null;
                    }

                    if (strategy == RuleConstant.RELATE) {
                        return ClusterBuilderSlot.getClusterNode(this.getRef_identity());
                    } else if (strategy == RuleConstant.CHAIN) {
                        if (!refIdentity.equals(context.getName())) {
                            return null;
                        }
                        return node;
                    }
                }

            }
        }

        return null;
    }

    /**
     * Returns true when the call must be blocked. Thread grade bypasses the bucket and blocks when
     * one more thread would exceed count.
     */
    private boolean requesterExceedToken(Node node, int acquireCount) {
        if(grade==RuleConstant.THREAD){
            return node.curThreadNum() + 1 > count;
        }

        // Zero or negative requests take no tokens and always pass.
        if (acquireCount <= 0) {
            return false;
        }
        double currentPassReqQps = node.lastPassReqQps();

        // Above this scaled threshold, passing becomes probabilistic instead of certain.
        double expectedCount = ExceedRateUtil.exceedRate * count;
        synchronized (mutex()) {
            long nowMicros = node.getLatestBucketEndTime();

            // Refills only after at least one whole window, adding fractional tokens in
            // proportion: tokenRate 2.5 over 250 elapsed with width 100 adds 6.25. The first call,
            // with lastAddTokenTime 0, adds a large amount that the cap then cuts.
            if (nowMicros - lastAddTokenTime >= windowWidth) {
                storedTokens += tokenRate * (nowMicros - lastAddTokenTime) / windowWidth;
                storedTokens = Math.min(storedTokens, count * maxTokenRate);
                lastAddTokenTime = nowMicros;
            }
            if (storedTokens >= acquireCount) {
                // Near the threshold a call passes with chance given by the remaining gap:
                // expected 10, last QPS 9.5, acquire 1 gives 50, so draws 0 to 50 pass, 51 in 100.
                // A negative gap always blocks.
                if (currentPassReqQps + acquireCount >= expectedCount) {
                    Random random = new Random();
                    if (random.nextInt(100) <= (int) ((expectedCount - currentPassReqQps) * 100 / acquireCount)) {
                        storedTokens -= acquireCount;
                        return false;
                    }

                    return true;
                } else {
                    // Below the threshold tokens are simply taken and the call passes.
                    storedTokens -= acquireCount;
                    return false;
                }

            }
        }

        // Too few stored tokens always blocks, whatever the QPS.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        FlowRule e = (FlowRule) o;

        if (!SentinelStringUtil.equals(e.getIdentity(), this.getIdentity())) {
            return false;
        }

        if (e.getGrade() != this.getGrade()) {
            return false;
        }

        if (!SentinelStringUtil.equals(e.getGroup(), this.getGroup())) {
            return false;
        }

        if (e.getStrategy() != this.getStrategy()) {
            return false;
        }

        if (!SentinelStringUtil.equals(e.getLimit_app(), this.getLimit_app())) {
            return false;
        }

        if (!SentinelStringUtil.equals(e.getRef_identity(), this.getRef_identity())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 7;
        // Requires a non-null identity; empty limit app, group and ref identity add nothing, and
        // each field is weighted by a different power of 7.
        int result = getIdentity().hashCode();
        if (StringUtils.isNotEmpty(getLimit_app())) {
            result += PRIME * getLimit_app().hashCode();
        }
        if (StringUtils.isNotEmpty(getGroup())) {
            result += PRIME * PRIME * getGroup().hashCode();
        }
        if (StringUtils.isNotEmpty(getRef_identity())) {
            result += PRIME * PRIME * PRIME * getRef_identity().hashCode();
        }

        result += PRIME * PRIME * PRIME * PRIME * grade + PRIME * PRIME * PRIME * PRIME * PRIME * strategy;
        return result;
    }

}
