/*
 * Builds command answer texts with String.format positional arguments, so each pattern uses only
 * the arguments it needs and ignores the rest.
 */
package com.taobao.csp.switchcenter.message;

/**
 * The texts the commands answer. Arguments by position: 1 app, 2 switch, 3 value, 4 old value,
 * 5 item (key=value, or the one given).
 */
public class Message {

    public enum Type {
        SWITCH_DO_NOT_EXITS("Switch %2$s of app %1$s does not exist."),
        SET_SWITCH_VALUE_SUCCESS("Switch %2$s of app %1$s set: %4$s -> %3$s"),
        SET_SWITCH_VALUE_FAIL("Switch %2$s of app %1$s can't take the value; it keeps %3$s"),
        ADD_ITEM_SUCCESS("Switch %2$s of app %1$s took item %5$s: %4$s -> %3$s"),
        ADD_ITEM_FAIL("Switch %2$s of app %1$s can't take item %5$s; it keeps %3$s"),
        REMOVE_ITEM_SUCCESS("Switch %2$s of app %1$s dropped item %5$s: %4$s -> %3$s"),
        REMOVE_ITEM_FAIL("Switch %2$s of app %1$s can't drop item %5$s; it keeps %3$s");

        private final String pattern;

        Type(String pattern) {
            this.pattern = pattern;
        }
    }

    /**
     * params as the commands read them: app, switch, value, item key.
     */
    public static String buildMessage(String[] params, Type type) {
        // Passes null as the value and the old value; format prints these as "null".
        return buildMessage(params, type, null, null);
    }

    public static String buildMessage(String appName, String name, String value, String oldValue, Type type) {
        // The item argument is null here, so a pattern using %5$s would print "null".
        return String.format(type.pattern, appName, name, value, oldValue, null);
    }

    public static String buildMessage(String[] params, Type type, String value, String oldValue) {
        // params[2] is the value and params[3] the item key. With only the value, the item is the
        // value; with only the key, it is the key; with both it is key=value. For example, key "a"
        // with value "1" gives "a=1".
        String item = params[3] == null ? params[2] : params[2] == null ? params[3] : params[3] + "=" + params[2];
        return String.format(type.pattern, params[0], params[1], value, oldValue, item);
    }
}
