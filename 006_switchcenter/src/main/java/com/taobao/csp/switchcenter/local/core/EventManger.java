/*
 * Watches one file in a directory and reports its changes to listeners. watch registers the
 * directory with a new WatchService for create, modify and delete events. It then starts a daemon
 * thread that blocks on the service, keeps only the events naming the file and passes each to
 * fire. fire maps the event kind to an Event, drops any kind the requested Event does not cover,
 * and calls the matching method of every listener.
 */
package com.taobao.csp.switchcenter.local.core;

import com.taobao.csp.courier.RecordLog;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

/**
 * Watches files: one daemon thread a watch calls the listeners on each change of the file.
 */
public class EventManger {

    public static void watch(final Event event, final String rootPath, final String fileName, final Listener[] listeners) throws IOException {
        final WatchService service = FileSystems.getDefault().newWatchService();
        Paths.get(rootPath).register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY,
                StandardWatchEventKinds.ENTRY_DELETE);
        Thread thread = new Thread("switch-file-watch-" + fileName) {
            @Override
            public void run() {
                while (true) {
                    WatchKey key;
                    try {
                        // Blocks until the directory has events; an interrupt ends the thread.
                        key = service.take();
                    } catch (InterruptedException e) {
                        return;
                    }
                    for (WatchEvent<?> e : key.pollEvents()) {
                        // Event contexts name entries relative to rootPath, so comparing with
                        // fileName picks the watched file out of every change in the directory;
                        // overflow events carry no Path and are skipped.
                        if (e.context() instanceof Path && fileName.equals(e.context().toString())) {
                            fire(event, e.kind(), rootPath, fileName, listeners);
                        }
                    }
                    // reset re-arms the key for later events; once the key is invalid, for example
                    // because the directory is gone, the thread stops.
                    if (!key.reset()) {
                        return;
                    }
                }
            }
        };
        // A daemon thread, so a watch never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private static void fire(Event event, WatchEvent.Kind<?> kind, String rootPath, String fileName, Listener[] listeners) {
        // Only the three registered kinds reach here, so anything neither create nor modify is a
        // delete.
        Event happened = kind == StandardWatchEventKinds.ENTRY_CREATE ? Event.CREATE : kind == StandardWatchEventKinds.ENTRY_MODIFY ? Event.MODIFY : Event.DELETE;
        if (!event.covers(happened)) {
            return;
        }
        for (Listener listener : listeners) {
            try {
                if (happened == Event.CREATE) {
                    listener.fileCreated(rootPath, fileName);
                } else if (happened == Event.MODIFY) {
                    listener.fileModified(rootPath, fileName);
                } else {
                    listener.fileDeleted(rootPath, fileName);
                }
            } catch (RuntimeException e) {
                RecordLog.info("Listener of " + rootPath + "/" + fileName + " failed, ", e);
            }
        }
    }
}
