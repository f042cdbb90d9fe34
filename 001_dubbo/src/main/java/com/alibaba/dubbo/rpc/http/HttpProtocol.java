/*
 * Exports service objects over HTTP through a singleton. It keeps one server per host:port in a
 * static map and creates each server on first use. Each export registers an
 * InternalHttpRpcExporter with ServiceDispatcherServlet under the URL's port and path. destroy
 * removes and stops every server that was created.
 */
package com.alibaba.dubbo.rpc.http;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.rpc.RpcException;
import com.alibaba.dubbo.rpc.http.support.DefaultHttpInvocationCodec;
import com.taobao.hsf.logger.LoggerInit;
import com.taobao.middleware.logger.Logger;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpProtocol
{
  private static final Logger logger = LoggerInit.LOGGER;

  private static final Map<String, HttpServer> mServerMap = new ConcurrentHashMap();
  private static final HttpProtocol INSTANCE = new HttpProtocol();

  private HttpProtocol()
  {
  }

  public static HttpProtocol getInstance() {
    return INSTANCE;
  }

  /**
   * Synchronized so two exports to a new address cannot both find no server and start two.
   */
  public synchronized <T> void export(URL url, Class<T> interfaceClass, Object target)
    throws RpcException
  {
    String uri = url.getPath();
    String addr = url.getHost() + ":" + url.getPort();
    HttpServer server = mServerMap.get(addr);
    if (server == null) {
      String type = url.getParameter("server", "servlet");

      // The parameter defaults to "servlet" when absent; any other non-empty value is rejected
      // before a server is created.
      if ((type != null) && (type.length() != 0) && (!"servlet".equals(type))) {
        throw new IllegalArgumentException("Unsupported http server " + type + ", only support servlet!");
      }
      server = new ServletHttpServer(url.getPort());
      server.start();
      mServerMap.put(addr, server);
    }

    String codec = url.getParameter("serialization");
    if ((codec != null) && (codec.length() > 0)) {
      DefaultHttpInvocationCodec.getContentTypeByCodec(codec);
    }

    InternalHttpRpcExporter exporter = new InternalHttpRpcExporter(interfaceClass, target);

    ServiceDispatcherServlet.addProcessor(url.getPort(), uri, exporter);
  }

  public void destroy() {
    // Iterates over a copy of the keys, because entries are removed during the loop.
    for (String key : new ArrayList<String>(mServerMap.keySet())) {
      HttpServer server = mServerMap.remove(key);
      if (server != null)
        try {
          if (logger.isInfoEnabled()) {
            logger.info("Close http server 0.0.0.0:" + server.getPort());
          }

          // Each failure is logged and the loop goes on, so one bad server does not stop the
          // others from closing.
          server.stop();
        } catch (Throwable t) {
          logger.warn(t.getMessage(), t);
        }
    }
  }
}
