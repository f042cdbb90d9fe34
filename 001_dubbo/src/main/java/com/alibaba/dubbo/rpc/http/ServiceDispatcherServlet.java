package com.alibaba.dubbo.rpc.http;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按端口和服务路径分发请求：请求路径为 /服务路径/方法名。
 *
 */
public class ServiceDispatcherServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Map<Integer, Map<String, HttpProcessor>> PROCESSORS = new ConcurrentHashMap<Integer, Map<String, HttpProcessor>>();

    public static void addProcessor(int port, String path, HttpProcessor processor) {
        Map<String, HttpProcessor> processors = PROCESSORS.get(port);
        if (processors == null) {
            PROCESSORS.putIfAbsent(port, new ConcurrentHashMap<String, HttpProcessor>());
            processors = PROCESSORS.get(port);
        }
        processors.put(trim(path), processor);
    }

    public static void removeProcessors(int port) {
        PROCESSORS.remove(port);
    }

    private static String trim(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String uri = trim(request.getRequestURI());
        Map<String, HttpProcessor> processors = PROCESSORS.get(request.getLocalPort());
        HttpProcessor processor = processors == null || uri.lastIndexOf('/') < 0 ? null : processors.get(uri.substring(0, uri.lastIndexOf('/')));
        if (processor == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No service at " + request.getRequestURI());
            return;
        }
        processor.invoke(request, response);
    }
}
