/*
 * Extension point that builds an Executor from a URL's settings.
 */
package com.alibaba.dubbo.common.threadpool;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.common.extension.Adaptive;

import java.util.concurrent.Executor;

public interface ThreadPool
{
  /**
   * The adaptive implementation chooses the extension named by the URL's "threadpool" parameter.
   */
  @Adaptive({"threadpool"})
  Executor getExecutor(URL url);
}
