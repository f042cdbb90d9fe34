// Stand-in for the stat log library's per-key entry: adds to the key's count in its logger.
package com.taobao.eagleeye;

public class StatEntry {

    private final StatLogger logger;
    private final String key;

    StatEntry(StatLogger logger, String key) {
        this.logger = logger;
        this.key = key;
    }

    public void count() {
        count(1);
    }

    public void count(long value) {
        logger.add(key, value);
    }
}
