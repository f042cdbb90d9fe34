/*
 * Registering a command stores its processor in a concurrent map and starts one HTTP server on
 * first use, under the class lock. Each request's path, minus leading slashes, picks the
 * processor, and its raw query becomes decoded parameters. The answer is buffered in memory so the
 * status and length can be sent before the body. The processors map and the server field are the
 * only state shared between registering threads and the server's worker threads.
 */
package com.taobao.csp.courier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Holds the registered commands and serves them over HTTP on this machine: GET /&lt;command&gt;?k=v... calls
 * the command's processor with those parameters and answers with what it writes. The server starts on the
 * first registration, on the port of the setting {@value #PORT} (a system property, default
 * {@value #DEFAULT_PORT}).
 */
public class CommandCenter {

    public static final String PORT = "csp.command.port";
    public static final int DEFAULT_PORT = 8719;

    /**
     * Concurrent because registering threads and the server's worker threads use it at once;
     * registering a name again replaces the earlier processor.
     */
    private static final Map<String, ICommandProcessor> processors = new ConcurrentHashMap<String, ICommandProcessor>();
    private static HttpServer server;

    public static void registerCommand(String name, ICommandProcessor processor) {
        if (name == null || processor == null) {
            return;
        }
        processors.put(name, processor);
        // start() returns at once when a server is running; after a failed bind, every later
        // registration tries to bind again.
        start();
    }

    /** The port the server listens on, or -1 when it is not running. */
    public static synchronized int getPort() {
        // Synchronized with start() so a reader on another thread sees the server start()
        // assigned.
        return server == null ? -1 : server.getAddress().getPort();
    }

    private static synchronized void start() {
        if (server != null) {
            return;
        }
        // Integer.getInteger falls back to the default when the property is unset or is not a
        // number.
        int port = Integer.getInteger(PORT, DEFAULT_PORT);
        try {
            // Binds only the loopback address, so the server is reachable only from this machine;
            // 50 is the connection backlog.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            server.createContext("/", new CommandHandler());
            // Two daemon threads answer requests, so a running server never keeps the JVM from
            // exiting.
            server.setExecutor(Executors.newFixedThreadPool(2, new java.util.concurrent.ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "csp-command-center");
                    t.setDaemon(true);
                    return t;
                }
            }));
            server.start();
            RecordLog.info("command center started on port " + port);
        } catch (IOException e) {
            // Leaving the field null makes getPort() return -1 and lets the next registration
            // retry.
            server = null;
            RecordLog.info("command center could not start on port " + port, e);
        }
    }

    /**
     * Example: "a=1&b&&c=x%20y=z" gives {a="1", b="", c="x y=z"}. Empty pairs are skipped, only
     * the first '=' splits, a '+' decodes to a space, and a repeated key keeps its last value.
     */
    static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int idx = pair.indexOf('=');
            String key = idx < 0 ? pair : pair.substring(0, idx);
            String value = idx < 0 ? "" : pair.substring(idx + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    static class CommandHandler implements HttpHandler {

        public void handle(HttpExchange exchange) throws IOException {
            String name = exchange.getRequestURI().getPath();
            // "//foo" becomes "foo"; a bare "/" becomes "", which finds only a processor
            // registered under the empty name.
            while (name.startsWith("/")) {
                name = name.substring(1);
            }
            ICommandProcessor processor = processors.get(name);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int status = 200;
            if (processor == null) {
                status = 404;
                body.write(("Unknown command `" + name + "`").getBytes("UTF-8"));
            } else {
                try {
                    processor.execute(body, new Request(parseQuery(exchange.getRequestURI().getRawQuery())));
                } catch (Throwable e) {
                    RecordLog.info("command " + name + " failed", e);
                    status = 500;
                    body.reset();
                    body.write(("Command `" + name + "` failed: " + e).getBytes("UTF-8"));
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            // A length of -1 tells HttpServer the response has no body.
            exchange.sendResponseHeaders(status, body.size() == 0 ? -1 : body.size());
            OutputStream out = exchange.getResponseBody();
            body.writeTo(out);
            out.close();
        }
    }
}
