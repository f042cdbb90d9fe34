/*
 * Writes resource statistics as formatted text to a dedicated log4j logger. The static block must
 * run before any log method. It points that logger at an hourly rolling file under the user's
 * home, cuts it off from parent loggers and sets the column width used for table output. The log
 * methods then format a single fixed-width row, a whole table of cluster nodes, or pipe-separated
 * lines, and send each at INFO level.
 */
package com.taobao.csp.sentinel.util;

import com.taobao.csp.sentinel.node.ClusterNode;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class ResourceLogUtil {


    private static final String GBK = "GBK";

    private static final String ROLLING_DATE_PATTERN = "'.'yyyy-MM-dd-HH";

    private static final String LAYOUT_PATTERN = "%d{yyyy-MM-dd HH:mm:ss} %m%n";

    /**
     * It is declared above the static block, so it is already set when the block configures it.
     */
    private static Logger heliumRecordLog = Logger.getLogger("AliasLogUtil");
    private static final String DIR_NAME = "logs" + File.separator + "csp";
    private static final String FILE_NAME = "hotspot.log";
    private static final String USER_HOME = "user.home";
    private static final String DEFAULT_LOG_HEADER = " ---------------------------------------sentinel monitor-----------------------------------------------------\n";

    private static final String ITEM = "item";
    private static final String PASSREQQPS = "passReqQps";
    private static final String PASSQPS = "passQps";
    private static final String BLOCKEDQPS = "blockedQps";
    private static final String AVGRT = "avgRt";
    private static final String THREADCNT = "threadCnt";
    private static final String EXCEPTIONCOUNT = "exceptionCount";

    public static void log(String aliasName,
                           long total,
                           long success,
                           long fail,
                           long threadCount,
                           long cost,
                           double successPct,
                           double failPct,
                           long fc) {
        // Counts are right-aligned in 20-character columns after a left-aligned name. Percentages
        // are scaled from fractions, so a successPct of 0.9834 prints as "98.34%".
        String message = String.format("%-20s %20s %20s %20s %20s %20s %20s%% %20s%% %20s", aliasName, String.valueOf(total), String.valueOf(success), String.valueOf(fail), String.valueOf(threadCount),
            String.valueOf(cost), String.format("%.2f", successPct * 100), String.format("%.2f", failPct * 100), String.valueOf(fc));
        heliumRecordLog.info(message);
    }

    long exceptionCount = 0L;
    private static int columnLength;

    static{

        PatternLayout layout = new PatternLayout(LAYOUT_PATTERN);
        String userHome = System.getProperty(USER_HOME);
        // Makes sure the home path and the directory name are joined by a single separator.
        if (!userHome.endsWith(File.separator)) {
            userHome += File.separator;
        }
        String path = userHome + DIR_NAME + File.separator;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = path + FILE_NAME;

        FileAppender appender = null;
        try {
            // The date pattern ends in hours, so the file rolls over every hour, and the closed
            // file gets the formatted pattern as a suffix.
            appender = new DailyRollingFileAppender(layout, fileName, ROLLING_DATE_PATTERN);
            appender.setAppend(true);
            appender.setEncoding(GBK);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the appender could not be created, the logger keeps whatever appenders it already
        // had.
        if (appender != null) {
            heliumRecordLog.removeAllAppenders();
            heliumRecordLog.addAppender(appender);
        }
        heliumRecordLog.setLevel(Level.INFO);

        // Stops records from also reaching ancestor loggers such as the root, so they land only in
        // this file.
        heliumRecordLog.setAdditivity(false);
        columnLength = 10;
    }

    public static void log(Map<String, ClusterNode> nodeMaps) {
        if (nodeMaps == null) {
            return;
        }

        // The name column is at least 20 wide, or as wide as the longest key, plus 5 of padding.
        // For example, a longest key of 30 characters gives a 35-wide right-aligned column.
        int maxKeyLength = 20;

        for (String key : nodeMaps.keySet()) {
            maxKeyLength = maxKeyLength > key.length() ? maxKeyLength : key.length();
        }

        maxKeyLength += 5;
        String itemcolumnFormat = "%" + maxKeyLength + "s";
        String columnFormat = "\t%" + columnLength + "s";

        String lineFormat = itemcolumnFormat + columnFormat + columnFormat + columnFormat + columnFormat + columnFormat + columnFormat + "\n";
        StringBuilder sb = new StringBuilder();
        sb.append(DEFAULT_LOG_HEADER);
        sb.append(String.format(lineFormat, ITEM, PASSREQQPS, PASSQPS, BLOCKEDQPS, AVGRT, THREADCNT, EXCEPTIONCOUNT));

        // Keys whose node is null are skipped. The whole table goes out in one info call, so it
        // carries a single timestamp.
        for (String identity : nodeMaps.keySet()) {
            ClusterNode node = nodeMaps.get(identity);
            if (node == null) {
                continue;
            }
            double passReqQps = node.passReqQps();
            double passQps = node.passQps();
            double blockedQps = node.blockedQps();
            double avgRt = node.avgRt();
            int threadCnt = node.curThreadNum();
            double exceptionCount = node.exceptionQps();
            sb.append(String.format(lineFormat, identity, String.valueOf(passReqQps), String.valueOf(passQps), String.valueOf(blockedQps), String.valueOf(avgRt), String.valueOf(threadCnt), String.valueOf(exceptionCount)));
        }
        heliumRecordLog.info(sb.toString());
    }

    public static void logNode(String siteInfo, String dateTime, String item, ClusterNode node) {
        if (node == null) {
            return;
        }
        double passReqQps = node.passReqQps();
        double passQps = node.passQps();
        double blockedQps = node.blockedQps();
        double avgRt = node.avgRt();
        int threadCnt = node.curThreadNum();
        long exceptionCount = 0;
        // Writes one pipe-delimited line per node: site, time and item, followed by the six
        // statistics.
        String lineFormat = "|%s|%s|%s|%s|%s|%s|%s|%s|%s";

        String info = String.format(lineFormat, siteInfo, dateTime, item, String.valueOf(passReqQps), String.valueOf(passQps), String.valueOf(blockedQps), String.valueOf(avgRt), String.valueOf(threadCnt), String.valueOf(exceptionCount));
        heliumRecordLog.info(info);
    }

    public static void logNode(String dateTime, String resource, String description, Map<Object, Double> topObject) {
        if (topObject == null) {
            return;
        }
        String format = "|%s|%s|%s|%s|%s";
        // Writes one line per map entry: the description, the key, its value, a constant tag and
        // the resource. The map's iteration order decides the line order.
        for (Object o : topObject.keySet()) {
            String info = String.format(format, description, o, String.valueOf(topObject.get(o)), "HSF", resource);
            heliumRecordLog.info(info);
        }
    }
}
