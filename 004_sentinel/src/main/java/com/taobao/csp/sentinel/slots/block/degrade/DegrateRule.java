/*
 * A circuit-breaking degrade rule. Once it trips, it sets cut, and every check fails until a
 * ResetTask scheduled time_window seconds later clears cut and the pass counter. With strategy 1
 * it trips when the cluster node's total exceptions reach degrade_rt. Otherwise it trips on the
 * fifth call that sees an average response time at or above degrade_rt.
 */
package com.taobao.csp.sentinel.slots.block.degrade;

import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.slots.block.AbstractRule;
import com.taobao.csp.sentinel.slots.clusterbuilder.ClusterBuilderSlot;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class DegrateRule extends AbstractRule {
    private int strategy=0;
    private int degrade_rt;
    /**
     * Volatile so a reset done on a pool thread is seen by checking threads without locking.
     */
    private volatile boolean cut = false;

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    private AtomicLong passCount = new AtomicLong(0);
    private Object locObject = new Object();

    private int time_window;

    /**
     * One scheduler sized to the processor count, shared by every rule's reset tasks.
     */
    private static ScheduledExecutorService pool;

    static {
        int cores = Runtime.getRuntime().availableProcessors();
        pool = Executors.newScheduledThreadPool(cores);
    }

    public int getDegrade_rt() {
        return degrade_rt;
    }

    public void setDegrade_rt(int degrade_rt) {
        this.degrade_rt = degrade_rt;
    }

    public boolean isCut() {
        return cut;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    public AtomicLong getPassCount() {
        return passCount;
    }

    public void setPassCount(AtomicLong passCount) {
        this.passCount = passCount;
    }

    public int getTime_window() {
        return time_window;
    }

    public void setTime_window(int time_window) {
        this.time_window = time_window;
    }

    @Override
    public boolean passCheck(Context context, DefaultNode node, int count, Object... args) {
        // A rule whose group check fails does not apply, so the call passes.
        if(!super.passGroupCheck()){
            return true;
        }

        if (cut) {
            return false;
        }

        // No cluster node for this identity means there are no statistics yet, so the call passes.
        ClusterNode clusterNode = ClusterBuilderSlot.getClusterNode(this.getIdentity());
        if (clusterNode == null) {
            return true;
        }
        if(strategy==1) {
            double exceptionCount = clusterNode.totalException();
            if (exceptionCount < this.getDegrade_rt()) {
                return true;
            }
        }else{
            double rt = clusterNode.avgRt();
            if (rt < degrade_rt) {
                return true;
            }
            // Counts only slow calls and is cleared only by ResetTask: increments return 1 to 4
            // and pass, and the fifth slow call, returning 5, trips the rule.
            if (passCount.incrementAndGet() < 5) {
                return true;
            }
        }
        // Re-checking cut under the lock lets only one of several concurrently failing callers
        // schedule a reset; all of them return false.
        synchronized (locObject) {
            if(!cut) {
                cut = true;
                ResetTask resetTask = new ResetTask(this);
                pool.schedule(resetTask, time_window, TimeUnit.SECONDS);
            }
        }
        return false;
    }

    


}
