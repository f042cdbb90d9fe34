/*
 * Captures a point-in-time copy of a ClusterNode's statistics for one resource as a Serializable
 * value object. fromClusterNode builds one by reading each metric from the live node once and
 * storing it through the setters, so later reads of the snapshot do not change as the node keeps
 * counting. The timestamp is taken at construction, and every field stays mutable through its
 * setter.
 */
package com.taobao.csp.sentinel;

import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.util.SentinelRollingNumberEvent;

import java.io.Serializable;

public class ClusterNodeSnapShot implements Serializable {

    /**
     * Fixed so that serialized snapshots stay readable as long as the field layout does not
     * change.
     */
    private static final long serialVersionUID = -976182708217751198L;

    private long blockRequest;
    private long totalRequest;
    private double passQps;
    private double blockedQps;
    private double totalQps;
    private double avgRt;
    private int curThreadNum;
    /**
     * Not filled by either fromClusterNode overload; it keeps its default of 0 unless setStatus is
     * called.
     */
    private int status;
    private double passReqQps;
    /**
     * Filled from the node's stableRequestSum for the SUCCESS event rather than from one of the
     * node's qps getters.
     */
    private double stablePass;

    private String resouceName;
    /**
     * Milliseconds from System.currentTimeMillis() at construction; for snapshots from
     * fromClusterNode it is the moment just before the metrics are read.
     */
    private long timeStamp;

    private String type;

    public double getStablePass() {
		return stablePass;
	}

	public void setStablePass(double stablePass) {
		this.stablePass = stablePass;
	}

	public ClusterNodeSnapShot(String resourceName) {
        this.resouceName = resourceName;
        this.timeStamp = System.currentTimeMillis();
    }

    /**
     * Leaves resouceName and type null until their setters are called.
     */
    public ClusterNodeSnapShot() {
        this.timeStamp = System.currentTimeMillis();
    }

    /**
     * Each metric is read with its own call on clusterNode, so the values are not taken together
     * atomically; type and status are left unset here.
     */
    public static ClusterNodeSnapShot fromClusterNode(String resourceName,
                                                      ClusterNode clusterNode) {
        ClusterNodeSnapShot simpleNode = new ClusterNodeSnapShot(resourceName);
        simpleNode.setAvgRt(clusterNode.avgRt());
        simpleNode.setBlockedQps(clusterNode.blockedQps());
        simpleNode.setBlockRequest(clusterNode.blockedRequest());
        simpleNode.setCurThreadNum(clusterNode.curThreadNum());
        simpleNode.setPassQps(clusterNode.passQps());
        simpleNode.setPassReqQps(clusterNode.passReqQps());
        simpleNode.setTotalQps(clusterNode.totalQps());
        simpleNode.setTotalRequest(clusterNode.totalRequest());
        simpleNode.setStablePass(clusterNode.stableRequestSum(SentinelRollingNumberEvent.SUCCESS));
        return simpleNode;

    }

    /**
     * Same as the two-argument form, then tags the snapshot with type, which may be null.
     */
    public static ClusterNodeSnapShot fromClusterNode(String resourceName, ClusterNode clusterNode, String type) {
        ClusterNodeSnapShot simpleNode = fromClusterNode(resourceName, clusterNode);
        simpleNode.setType(type);
        return simpleNode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getResouceName() {
        return resouceName;
    }

    public void setResouceName(String resouceName) {
        this.resouceName = resouceName;
    }

    public long getBlockRequest() {
        return blockRequest;
    }

    public void setBlockRequest(long blockRequest) {
        this.blockRequest = blockRequest;
    }

    public long getTotalRequest() {
        return totalRequest;
    }

    public void setTotalRequest(long totalRequest) {
        this.totalRequest = totalRequest;
    }

    public double getPassQps() {
        return passQps;
    }

    public void setPassQps(double passQps) {
        this.passQps = passQps;
    }

    public double getBlockedQps() {
        return blockedQps;
    }

    public void setBlockedQps(double blockedQps) {
        this.blockedQps = blockedQps;
    }

    public double getTotalQps() {
        return totalQps;
    }

    public void setTotalQps(double totalQps) {
        this.totalQps = totalQps;
    }

    public double getAvgRt() {
        return avgRt;
    }

    public void setAvgRt(double avgRt) {
        this.avgRt = avgRt;
    }

    public int getCurThreadNum() {
        return curThreadNum;
    }

    public void setCurThreadNum(int curThreadNum) {
        this.curThreadNum = curThreadNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getPassReqQps() {
        return passReqQps;
    }

    public void setPassReqQps(double passReqQps) {
        this.passReqQps = passReqQps;
    }

}
