// Stand-in for the stat log library's logger: sums counts per key and appends them to its file every interval.
package com.taobao.eagleeye;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class StatLogger {

    private final StatLoggerBuilder config;
    private final File file;
    private volatile Map<String, AtomicLong> counts = new ConcurrentHashMap<String, AtomicLong>();

    StatLogger(StatLoggerBuilder config, File file) {
        this.config = config;
        this.file = file;
        ScheduledExecutorService flusher = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stat-log-" + StatLogger.this.config.loggerName);
                t.setDaemon(true);
                return t;
            }
        });
        int interval = Math.max(1, config.intervalSeconds);
        flusher.scheduleAtFixedRate(new Runnable() {
            public void run() {
                flush();
            }
        }, interval, interval, TimeUnit.SECONDS);
    }

    /** The entry for these keys, joined with the key delimiter. */
    public StatEntry stat(String... keys) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                sb.append(config.keyDelimiter);
            }
            sb.append(keys[i]);
        }
        return new StatEntry(this, sb.toString());
    }

    void add(String key, long value) {
        Map<String, AtomicLong> current = counts;
        AtomicLong count = current.get(key);
        if (count == null) {
            if (current.size() >= config.maxEntryCount) {
                return;
            }
            synchronized (this) {
                count = current.get(key);
                if (count == null) {
                    count = new AtomicLong();
                    current.put(key, count);
                }
            }
        }
        count.addAndGet(value);
    }

    synchronized void flush() {
        Map<String, AtomicLong> done = counts;
        if (done.isEmpty()) {
            return;
        }
        counts = new ConcurrentHashMap<String, AtomicLong>();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        file.getParentFile().mkdirs();
        try {
            // Each flush appends to the same file with no size limit. The builder's maxFileSizeMB
            // and maxBackupIndex have no effect here, whereas EagleEye's stat logs roll over by
            // size.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            try {
                for (Map.Entry<String, AtomicLong> e : done.entrySet()) {
                    writer.write(time + config.entryDelimiter + e.getKey() + config.entryDelimiter + e.getValue().get() + "\n");
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            System.err.println("stat log " + file + " not written: " + e);
        }
    }
}
