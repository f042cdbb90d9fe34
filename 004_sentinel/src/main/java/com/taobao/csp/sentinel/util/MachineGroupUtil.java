/*
 * Decides whether this machine belongs to a named machine group, using a Diamond config entry that
 * maps group names to lists of host addresses. At class load the fields initialize in source
 * order: localGroup starts empty, localIp is resolved, the listener is built, and then init
 * fetches the entry and registers the listener. Both init and the listener parse the JSON the same
 * way and replace localGroup with the groups that list localIp. passGroup answers membership from
 * that list, so the two parsing copies must be changed together.
 */
package com.taobao.csp.sentinel.util;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.taobao.csp.courier.AppNameUtils;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.slots.block.RuleConstant;
import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MachineGroupUtil {

    /**
     * Replaced as a whole rather than mutated, so a reader of the volatile field sees either the
     * old or the new complete list. Stays empty when the app name is blank or no config arrives,
     * which makes every passGroup call false.
     */
    private volatile static List<String>   localGroup              = new ArrayList<String>();

    /**
     * Resolved once before the listener and init run, because both compare host entries against
     * it. It is the empty string when the local host cannot be resolved, so only an empty host
     * entry could then match.
     */
    public final static String             localIp                 = getLocalIp();

    /**
     * Handles pushed updates; a blank push, a JSON null or any exception while parsing is logged
     * and leaves the current localGroup untouched.
     */
    private static ManagerListener         listener                = new ManagerListenerAdapter() {

                                                                       @Override
                                                                       public void receiveConfigInfo(final String conf) {
                                                                           RecordLog
                                                                               .info("receive machine group.\n"
                                                                                     + conf);
                                                                           if (conf == null
                                                                               || StringUtils
                                                                                   .isBlank(conf)) {
                                                                               RecordLog
                                                                                   .info("machine group is blank!");
                                                                               return;
                                                                           }
                                                                           try {
                                                                               List<String> groupList = new ArrayList<String>();
                                                                               // Expects a JSON object mapping group name to host
                                                                               // list; for {"g1":[A,B],"g2":[C]} on a machine whose
                                                                               // address is A, the new list is ["g1"].
                                                                               Map<String, List<String>> machineGroupConf = JSONObject
                                                                                   .parseObject(
                                                                                       conf,
                                                                                       new TypeReference<Map<String, List<String>>>() {
                                                                                       },
                                                                                       new Feature[0]);
                                                                               if (machineGroupConf == null) {
                                                                                   RecordLog
                                                                                       .info("machine group conf is null!");
                                                                                   return;
                                                                               }
                                                                               for (final Map.Entry<String, List<String>> entry : machineGroupConf
                                                                                   .entrySet()) {
                                                                                   String group = entry
                                                                                       .getKey();
                                                                                   List<String> hosts = entry
                                                                                       .getValue();
                                                                                   // Host matching is exact string equality with
                                                                                   // localIp. A host listed twice under one group adds
                                                                                   // that group twice, which passGroup tolerates.
                                                                                   for (String host : hosts) {
                                                                                       if (host
                                                                                           .equals(localIp)) {
                                                                                           groupList
                                                                                               .add(group);
                                                                                       }
                                                                                   }
                                                                               }
                                                                               // The list is built separately and swapped in only
                                                                               // at the end, so a failure midway through the loop
                                                                               // never leaves a partial group list visible.
                                                                               localGroup = groupList;
                                                                           } catch (Exception e) {
                                                                               RecordLog
                                                                                   .info("machine group exception",
                                                                                       e);
                                                                           }
                                                                       }
                                                                   };

    static {
        init();
    }

    /**
     * Exact, case-sensitive lookup in the current group list; returns false until some config has
     * been applied.
     */
    public static boolean passGroup(String machineGroup) {
        return localGroup.contains(machineGroup);
    }

    /**
     * Does nothing for a blank app name, so no listener is registered. Otherwise fetches
     * "<app>-machinegroup" with a 5000 ms timeout, then registers the listener. An IOException
     * from getConfig is logged and leaves conf null, which ends in the blank branch.
     */
    private static void init() {
        String appName = AppNameUtils.getAppName();
        if (StringUtils.isBlank(appName)) {
            return;
        }
        String dataId = appName + "-" + "machinegroup";
        String conf = null;
        try {
            conf = Diamond.getConfig(dataId, RuleConstant.DIAMOND_GROUP, 5000);
            Diamond.addListener(dataId, RuleConstant.DIAMOND_GROUP, listener);
            RecordLog.info("init machine group.\n" + conf);
        } catch (IOException e) {
            RecordLog.info("init machine group exception", e);
        }
        if (conf == null || StringUtils.isBlank(conf)) {
            RecordLog.info("machine group is blank!");
            return;
        }
        try {
            List<String> groupList = new ArrayList<String>();
            // Same parsing and matching as the listener, applied to the initial value.
            Map<String, List<String>> machineGroupConf = JSONObject.parseObject(conf,
                new TypeReference<Map<String, List<String>>>() {
                }, new Feature[0]);
            if (machineGroupConf == null) {
                RecordLog.info("machine group conf is null!");
                return;
            }
            for (final Map.Entry<String, List<String>> entry : machineGroupConf.entrySet()) {
                String group = entry.getKey();
                List<String> hosts = entry.getValue();
                for (String host : hosts) {
                    if (host.equals(localIp)) {
                        groupList.add(group);
                    }
                }
            }
            localGroup = groupList;
        } catch (Exception e) {
            RecordLog.info("machine group exception", e);
        }
    }

    /**
     * Uses the address of InetAddress.getLocalHost() and logs it; which interface that picks
     * depends on the host's name resolution.
     */
    private static String getLocalIp() {
        try {
            InetAddress inet = InetAddress.getLocalHost();
            String localIp = inet.getHostAddress();
            RecordLog.info("local ip:" + localIp);
            return localIp;
        } catch (UnknownHostException e) {
            RecordLog.info("get local ip error", e);
            return "";
        }
    }
}
