/*
 * Defines the logging extension point: it creates loggers by name or class and gets or sets the
 * shared level and log file.
 */
package com.alibaba.dubbo.common.logger;

import com.alibaba.dubbo.common.extension.SPI;

import java.io.File;

@SPI
public interface LoggerAdapter
{
  Logger getLogger(String name);

  Logger getLogger(Class<?> type);

  Level getLevel();

  void setLevel(Level level);

  File getFile();

  void setFile(File file);
}
