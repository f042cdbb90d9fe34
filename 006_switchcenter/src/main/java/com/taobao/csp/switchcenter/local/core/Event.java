package com.taobao.csp.switchcenter.local.core;

/**
 * The changes of a file a watch reports.
 */
public enum Event {
    CREATE, MODIFY, DELETE, ANY_ENVET;

    boolean covers(Event event) {
        return this == ANY_ENVET || this == event;
    }
}
