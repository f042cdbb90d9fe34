package com.alibaba.dubbo.common.logger;

import com.alibaba.dubbo.common.extension.SPI;

import java.io.File;

@SPI
public abstract interface LoggerAdapter
{
  public abstract Logger getLogger(String paramString);

  public abstract Logger getLogger(Class<?> paramClass);

  public abstract Level getLevel();

  public abstract void setLevel(Level paramLevel);

  public abstract File getFile();

  public abstract void setFile(File paramFile);
}
