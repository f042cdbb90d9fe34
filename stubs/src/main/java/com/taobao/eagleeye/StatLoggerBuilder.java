// Stand-in for the stat log library's logger builder; one logger per name (buildSingleton).
package com.taobao.eagleeye;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatLoggerBuilder {

    private static final Map<String, StatLogger> loggers = new ConcurrentHashMap<String, StatLogger>();

    final String loggerName;
    int intervalSeconds = 60;
    char entryDelimiter = '|';
    char keyDelimiter = ',';
    /**
     * Nothing in StatLogger reads this; each line it writes holds a single count.
     */
    char valueDelimiter = ',';
    int maxEntryCount = 20000;
    String baseLogFilePath;
    /**
     * These two are stored but never read, so files here never roll over.
     */
    long maxFileSizeMB = 300;
    int maxBackupIndex = 3;

    StatLoggerBuilder(String loggerName) {
        this.loggerName = loggerName;
        this.baseLogFilePath = loggerName + ".log";
    }

    public StatLoggerBuilder intervalSeconds(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
        return this;
    }

    public StatLoggerBuilder entryDelimiter(char entryDelimiter) {
        this.entryDelimiter = entryDelimiter;
        return this;
    }

    public StatLoggerBuilder keyDelimiter(char keyDelimiter) {
        this.keyDelimiter = keyDelimiter;
        return this;
    }

    public StatLoggerBuilder valueDelimiter(char valueDelimiter) {
        this.valueDelimiter = valueDelimiter;
        return this;
    }

    public StatLoggerBuilder maxEntryCount(int maxEntryCount) {
        this.maxEntryCount = maxEntryCount;
        return this;
    }

    /** Relative to user.home/logs. */
    public StatLoggerBuilder baseLogFilePath(String baseLogFilePath) {
        this.baseLogFilePath = baseLogFilePath;
        return this;
    }

    public StatLoggerBuilder maxFileSizeMB(long maxFileSizeMB) {
        this.maxFileSizeMB = maxFileSizeMB;
        return this;
    }

    public StatLoggerBuilder maxBackupIndex(int maxBackupIndex) {
        this.maxBackupIndex = maxBackupIndex;
        return this;
    }

    public StatLogger buildSingleton() {
        synchronized (loggers) {
            StatLogger logger = loggers.get(loggerName);
            if (logger == null) {
                File file = new File(System.getProperty("user.home") + File.separator + "logs", baseLogFilePath);
                logger = new StatLogger(this, file);
                loggers.put(loggerName, logger);
            }
            return logger;
        }
    }
}
