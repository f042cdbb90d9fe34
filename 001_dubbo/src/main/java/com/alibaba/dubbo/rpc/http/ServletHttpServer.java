package com.alibaba.dubbo.rpc.http;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * 嵌入式Servlet容器上的HTTP服务器，所有请求交给ServiceDispatcherServlet。
 *
 */
public class ServletHttpServer implements HttpServer {

    private final int port;
    private final Server server;

    public ServletHttpServer(int port) {
        this.port = port;
        this.server = new Server(port);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ServiceDispatcherServlet()), "/*");
        server.setHandler(context);
    }

    public void start() {
        try {
            server.start();
        } catch (Exception e) {
            try {
                server.stop();
            } catch (Exception stopFailure) {
                e.addSuppressed(stopFailure);
            }
            throw new IllegalStateException("Failed to start http server on port " + port + ": " + e.getMessage(), e);
        }
    }

    public void stop() {
        ServiceDispatcherServlet.removeProcessors(port);
        try {
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to stop http server on port " + port + ": " + e.getMessage(), e);
        }
    }

    public int getPort() {
        return port;
    }
}
