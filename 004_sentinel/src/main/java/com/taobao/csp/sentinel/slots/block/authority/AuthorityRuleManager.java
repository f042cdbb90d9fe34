/*
 * Holds authority rules keyed by resource name in a concurrent map. A listener fills the map; the
 * static initializer registers it on the app's authority property when an app name is known.
 * checkAuthority reads the map on each call and throws on the first rule, in list order, that the
 * call fails. A resource with no entry is not checked at all.
 */
package com.taobao.csp.sentinel.slots.block.authority;

import com.taobao.csp.courier.AppNameUtils;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.properties.AuthorityRulesProperty;
import com.taobao.csp.sentinel.properties.PropertyListener;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.slots.block.BlockException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Authority rules per resource name, kept from the app's "&lt;app&gt;-authority" config.
 */
public class AuthorityRuleManager {

    private static final Map<String, List<AuthorityRule>> authorityRules = new ConcurrentHashMap<String, List<AuthorityRule>>();

    static {
        String appName = AppNameUtils.getAppName();
        if (appName != null) {
            try {
                // A failure while registering is only logged, which leaves the map empty so every
                // check passes instead of the class failing to load.
                AuthorityRulesProperty.getInstance(appName).registerListener(appName, new RulePropertyListener());
            } catch (Throwable e) {
                RecordLog.info(e.getMessage(), e);
            }
        }
    }

    /** The first rule the origin fails throws, with the rule's limit app. */
    public static void checkAuthority(ResourceWraper resource, Context context, DefaultNode node, int count) throws BlockException {
        List<AuthorityRule> rules = authorityRules.get(resource.getName());
        if (rules == null) {
            return;
        }
        for (AuthorityRule rule : rules) {
            if (!rule.passCheck(context, node, count)) {
                throw new AuthorityException(rule.getLimit_app());
            }
        }
    }

    public static boolean hasConfig(String resource) {
        return authorityRules.containsKey(resource);
    }

    static class RulePropertyListener implements PropertyListener<Map<String, List<AuthorityRule>>> {

        @Override
        public void configSourceLoaded(Map<String, List<AuthorityRule>> rules) {
            authorityRules.putAll(rules);
            RecordLog.info("init authority config: " + rules.keySet());
        }

        @Override
        public void updateSource(Map<String, List<AuthorityRule>> rules) {
            authorityRules.putAll(rules);
            // putAll followed by retainAll makes the key set exactly that of the new config: old
            // keys a and b with new keys b and c leave b and c, with b's list replaced.
            authorityRules.keySet().retainAll(rules.keySet());
            RecordLog.info("receive authority change: " + rules.keySet());
        }

        @Override
        public void clear(Map<String, List<AuthorityRule>> rules) {
            authorityRules.clear();
            RecordLog.info("clear authority rules");
        }
    }
}
