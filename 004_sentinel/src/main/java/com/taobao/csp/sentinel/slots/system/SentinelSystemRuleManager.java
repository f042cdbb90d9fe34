/*
 * Holds the process-wide system protection limits and decides, for each inbound request, whether
 * to reject it. A property listener rebuilds the limits whenever the rule list changes: values are
 * reset, then every rule that passes the machine-group check tightens them. checkSystem reads
 * these limits together with live statistics from Constants.ENTRY_NODE and the shared state
 * machine. downgrade and upgrade feed FAIL and PASS events into that same machine. All state is
 * static and set up once when the class loads.
 */
package com.taobao.csp.sentinel.slots.system;

import com.taobao.csp.courier.AppNameUtils;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.Constants;
import com.taobao.csp.sentinel.NodeType;
import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.properties.PropertyListener;
import com.taobao.csp.sentinel.properties.SystemRulesProperty;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.util.MachineGroupUtil;
import com.taobao.csp.sentinel.util.SentinelTimer;
import com.taobao.csp.sentinel.util.SplitEnvUtil;
import com.taobao.hsf.util.RequestCtxUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SentinelSystemRuleManager {

    static class SystemRulePropertyListener implements PropertyListener<List<SystemRule>> {

        @Override
        public void configSourceLoaded(List<SystemRule> conf) {
            // Reset first so limits from the previous rule list do not carry over into the new
            // one.
            restoreSetting();
            if (conf == null || conf.size() < 1) {
                // With no rules, checking is off and the state machine is returned to normal.
                checkSystemStatus.set(false);
                stateMachine.doEvent(StateMachine.Event.RESTORE);
            } else {
                for (SystemRule rule : conf) {
                    loadSystemConf(rule);
                }
            }
            RecordLog.info("current system system status : " + checkSystemStatus.get());
            RecordLog.info("current shighestSystemLoadstatus : " + highestSystemLoad);
            RecordLog.info("current highestSwapRatio : " + highestSwapRatio);
            RecordLog.info("current minFreeMemory : " + SentinelSystemRuleManager.minFreeMemory);
            RecordLog.info("current maxRt : " + SentinelSystemRuleManager.maxRt);
            RecordLog.info("current maxThread : " + SentinelSystemRuleManager.maxThread);
            RecordLog.info("current qps : " + SentinelSystemRuleManager.qps);
        }

        /**
         * The defaults are chosen so that no limit comparison in checkSystem trips. The first
         * positive rule value in loadSystemConf then replaces each default through the min or max
         * merge.
         */
        protected void restoreSetting() {
            checkSystemStatus.set(false);
            highestSystemLoad = Double.MAX_VALUE;
            highestSwapRatio = Double.MAX_VALUE;
            SentinelSystemRuleManager.minFreeMemory = Long.MIN_VALUE;
            SentinelSystemRuleManager.maxRt = Long.MAX_VALUE;
            SentinelSystemRuleManager.maxThread = Long.MAX_VALUE;
            SentinelSystemRuleManager.qps = Double.MAX_VALUE;
        }

        @Override
        public void updateSource(List<SystemRule> conf) {
            restoreSetting();
            if (conf == null || conf.size() < 1) {
                checkSystemStatus.set(false);
            } else {
                for (SystemRule rule : conf) {
                    loadSystemConf(rule);
                }
            }
            // Unlike configSourceLoaded, an update always sends RESTORE, so any active downgrade
            // ends when the rules change.
            stateMachine.doEvent(StateMachine.Event.RESTORE);
            RecordLog.info("current system system status : " + checkSystemStatus.get());
            RecordLog.info("current shighestSystemLoadstatus : " + highestSystemLoad);
            RecordLog.info("current highestSwapRatio : " + highestSwapRatio);
            RecordLog.info("current minFreeMemory : " + SentinelSystemRuleManager.minFreeMemory);
            RecordLog.info("current maxRt : " + SentinelSystemRuleManager.maxRt);
            RecordLog.info("current maxThread : " + SentinelSystemRuleManager.maxThread);
            RecordLog.info("current qps : " + SentinelSystemRuleManager.qps);
        }

        @Override
        public void clear(List<SystemRule> value) {
            RecordLog.info("current system system status : " + checkSystemStatus.get());
            RecordLog.info("current shighestSystemLoadstatus : " + highestSystemLoad);
            RecordLog.info("current highestSwapRatio : " + highestSwapRatio);
            RecordLog.info("current minFreeMemory : " + SentinelSystemRuleManager.minFreeMemory);
            RecordLog.info("current maxRt : " + SentinelSystemRuleManager.maxRt);
            RecordLog.info("current maxThread : " + SentinelSystemRuleManager.maxThread);

        }

    }

    //state machine motivated downgrade
    static StateMachine stateMachine = new StateMachine();

    /**
     * Tells whether system checks are on. It is set to false in init, before it is read, because a
     * new AtomicReference holds null.
     */
    static AtomicReference<Boolean> checkSystemStatus = new AtomicReference<Boolean>();

    /**
     * Created in init and registered with SentinelTimer; checkSystem reads its reason field when
     * the state machine asks to degrade.
     */
    static SystemStatusListener systemStatusListener = null;
    private static volatile double highestSystemLoad = Double.MAX_VALUE;//current limited system load. default Double.MAX_VALUE
    private static volatile double highestSwapRatio = Double.MAX_VALUE;//current limited swap ratio. default Double.MAX_VALUE

    private static volatile long minFreeMemory = Long.MIN_VALUE;
    private static volatile long maxRt = Long.MAX_VALUE;       //默认的最大rt
    private static volatile long maxThread = Long.MAX_VALUE;        // 最大线程

    private static volatile double qps = Double.MAX_VALUE;

    public static double getQps() {
        return qps;
    }

    public static void setQps(double qps) {
        SentinelSystemRuleManager.qps = qps;
    }

    public static long getMaxRt() {
        return maxRt;
    }

    public static long getMinFreeMemory() {
        return minFreeMemory;
    }

    public static long getMaxThread() {
        return maxThread;
    }

    public static Boolean getCheckSystemStatus() {
        return checkSystemStatus.get();
    }

    public static double getHighestSystemLoad() {
        return highestSystemLoad;
    }

    public static double getHighestSwapRatio() {
        return highestSwapRatio;
    }

    public static void setHighestSystemLoad(double highestSystemLoad) {
        SentinelSystemRuleManager.highestSystemLoad = highestSystemLoad;
    }

    public static void setHighestSwapRatio(double highestSwapRatio) {
        SentinelSystemRuleManager.highestSwapRatio = highestSwapRatio;
    }

    /**
     * Stores the given value as minFreeMemory, the lower bound that loadSystemConf raises.
     */
    public static void setLargestSystemMemory(long largestSystemMemory) {
        SentinelSystemRuleManager.minFreeMemory = largestSystemMemory;
    }

    static {
        // Runs once at class load, so the listeners are registered the first time any member of
        // this class is used.
        init();
    }

    private static void init() {
        try {

            checkSystemStatus.set(false);
            systemStatusListener = new SystemStatusListener();
            //由定时器进行注册
            SentinelTimer.getInstance().addTimerListener(systemStatusListener);

            // The timer listener is registered before this point, so it stays registered even when
            // no app name is found. In that case the rule listener is never registered and checks
            // stay off.
            String appName = AppNameUtils.getAppName();

            if (appName == null) {
                return;
            }
            SystemRulePropertyListener listener = new SystemRulePropertyListener();
            SystemRulesProperty.getInstance(appName).registerListener(appName, listener);
        } catch (Throwable e) {
            // Any failure during setup is logged and swallowed, so class loading does not fail.
            RecordLog.info("init Sentinel SystemRuleManager fail,", e);
        }
    }

    /**
     * A rule with a blank group applies to every machine; otherwise MachineGroupUtil decides
     * whether this machine belongs to the group.
     */
    public static boolean passGroupCheck(SystemRule rule) {

        if (StringUtils.isBlank(rule.getGroup())) {
            return true;
        }
        return MachineGroupUtil.passGroup(rule.getGroup());
    }

    /**
     * Merges one rule into the current limits so the strictest value wins: upper bounds keep the
     * smallest positive value seen, and minFreeMemory keeps the largest. Fields that are zero or
     * negative are ignored. Example: two rules with avgRt 200 and 100 leave maxRt at 100.
     */
    public static void loadSystemConf(SystemRule rule) {
        if (!passGroupCheck(rule)) {
            return;
        }
        boolean checkStatus = false;
        if (rule.getMinFreeMemory() > 0) {
            minFreeMemory = minFreeMemory > rule.getMinFreeMemory() ? minFreeMemory : rule.getMinFreeMemory();
            checkStatus = true;
        }
        if (rule.getHighestSwapRatio() > 0.0) {
            if (highestSwapRatio == -1.0) {
                highestSwapRatio = rule.getHighestSwapRatio();
            } else {
                highestSwapRatio = highestSwapRatio > rule.getHighestSwapRatio() ? rule.getHighestSwapRatio()
                        : highestSwapRatio;
            }
            checkStatus = true;
        }

        if (rule.getHighestSystemLoad() > 0.0) {
            highestSystemLoad = highestSystemLoad > rule.getHighestSystemLoad() ? rule.getHighestSystemLoad()
                    : highestSystemLoad;
            checkStatus = true;
        }

        if (rule.getAvgRt() > 0) {
            maxRt = maxRt > rule.getAvgRt() ? rule.getAvgRt()
                    : maxRt;
            checkStatus = true;
        }
        if (rule.getMaxThread() > 0) {
            maxThread = maxThread > rule.getMaxThread() ? rule.getMaxThread()
                    : maxThread;
            checkStatus = true;
        }
        if (rule.getQps() > 0.0) {
            qps = qps > rule.getQps() ? rule.getQps()
                    : qps;
            checkStatus = true;
        }
        // ORed with the old flag, so once any rule turns checking on, later rules cannot turn it
        // off; only restoreSetting clears it.
        checkSystemStatus.set(checkSystemStatus.get() || checkStatus);
        // If checking is still off after this rule, the state machine is returned to normal.
        if (!checkSystemStatus.get()) {
            //recover from any downgrade
            stateMachine.doEvent(StateMachine.Event.RESTORE);
        }

    }

    /**
     * Checks run in a fixed order and the first failing one throws: the environment intercept, the
     * on flag, the inbound type, the local caller, qps, thread count, average rt, then the state
     * machine. Because the environment intercept comes before the flag test, it applies to inbound
     * types even when system checks are off.
     */
    public static void checkSystem(ResourceWraper resourceWraper, Context context, DefaultNode node)
            throws BlockException {
        // 环境异常时拦截入口流量
        if (SplitEnvUtil.needIntercept()
            && (NodeType.HSFIN.name().equals(resourceWraper.getType())
                || NodeType.CUSTOMIN.name().equals(resourceWraper.getType())
                || NodeType.URL.name().equals(resourceWraper.getType()))) {
            throw new SentinelSystemException(resourceWraper.getName(), "enviroment abnormal");
        }

        if (!checkSystemStatus.get()) {
            return;
        }

        // Only inbound HSFIN, CUSTOMIN and URL resources are limited; all other types pass.
        if (!NodeType.HSFIN.name().equals(resourceWraper.getType())
            && !NodeType.CUSTOMIN.name().equals(resourceWraper.getType())
            && !NodeType.URL.name().equals(resourceWraper.getType())) {
            return;
        }
        //本机发起的请求不做检查
        String localIp = MachineGroupUtil.localIp;
        String requestIp = RequestCtxUtil.getClientIp();
        // Requests from this machine's own IP skip every remaining check.
        boolean isLocal = localIp.equalsIgnoreCase(requestIp);
        if (isLocal) {
            return;
        }
        // only for in traffic
        double currentQps = Constants.ENTRY_NODE == null ? 0.0 : Constants.ENTRY_NODE.passReqQps();
        // When ENTRY_NODE is null, the measured qps, thread count and rt are all zero, so these
        // three checks pass.
        if (currentQps > qps) {
            throw new SentinelSystemException(resourceWraper.getName(), "qps exceeded");
        }

        // thread count
        int currentThread = Constants.ENTRY_NODE == null ? 0 : Constants.ENTRY_NODE.curThreadNum();
        if (currentThread > maxThread) {
            throw new SentinelSystemException(resourceWraper.getName(), "max thread exceeded");
        }
        //rt
        double rt = Constants.ENTRY_NODE == null ? 0.0 : Constants.ENTRY_NODE.avgRt();
        if (rt > maxRt) {
            throw new SentinelSystemException(resourceWraper.getName(), "rt");
        }
        // here we use the state machine to judge whether system should degrade or not.
        if (stateMachine.shouldDegrade()) {
            // A degrade reason other than load rejects outright. The load reason rejects only when
            // concurrency is too high for the current throughput.
            if (!"load".equalsIgnoreCase(systemStatusListener.reason)) {
                throw new SentinelSystemException(resourceWraper.getName(), systemStatusListener.reason);
            } else {
                // Example: qps 200 and rt 50 ms give floor(200*50/1000)=10, so 12 threads reject.
                // With highestSystemLoad 4, 1000/rt is 20 and the second bound is 4*20=80. When rt
                // is at least 1000 the multiplier is 1.
                if (currentThread > Math.floor(currentQps * rt / 1000)
                    || currentThread > highestSystemLoad * (1000 / rt > 1 ? 1000 / rt : 1))
                {
                    throw new SentinelSystemException(resourceWraper.getName(), "load");
                }
            }
        }
    }

    //downgrade check
    public static boolean downgrade() {
        // With checking off no event is sent and false is returned; otherwise the FAIL event goes
        // to the shared state machine and its result is returned.
        if (!checkSystemStatus.get()) {
            return false;
        }
        return stateMachine.doEvent(StateMachine.Event.FAIL);
    }

    //return to normal check
    public static boolean upgrade() {
        // Same guard as downgrade, sending PASS instead.
        if (!checkSystemStatus.get()) {
            return false;
        }
        return stateMachine.doEvent(StateMachine.Event.PASS);
    }

    /**
     * Reads the sampled average load from the listener created in init.
     */
    public static double getCurrentSystemAvgLoad() {
        return systemStatusListener.getSystemAverageLoad();
    }

    public static double getcurrentSystemSwap() {
        return systemStatusListener.getSwapRatio();
    }

    public static long getCurrentFreeMemory() {
        return systemStatusListener.getFreeMemory();
    }

    /**
     * Reads pass qps from Constants.ROOT, not from the ENTRY_NODE that checkSystem uses for its
     * qps limit.
     */
    public static double getTotalEntryQps() {
        return Constants.ROOT.passReqQps();
    }
}
