/*
 * Supplies a single Hessian serializer factory that resolves classes through the class loader that
 * loaded this class.
 */
package com.alibaba.dubbo.common.serialize.support.hessian;

import com.alibaba.com.caucho.hessian.io.SerializerFactory;

public class Hessian2SerializerFactory extends SerializerFactory
{
  public static final SerializerFactory SERIALIZER_FACTORY = new Hessian2SerializerFactory();

  /**
   * Private, so SERIALIZER_FACTORY is the only instance.
   */
  private Hessian2SerializerFactory()
  {
    super(Hessian2SerializerFactory.class.getClassLoader());
  }
}
