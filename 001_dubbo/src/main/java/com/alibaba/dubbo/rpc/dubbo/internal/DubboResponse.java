/*
 * Carries the result of one remote call: either an error code and message, or a value marked as a
 * return value or a thrown exception. The value can be set directly or read lazily from a Hessian
 * input stream by readValue, which caches the decoded object and then closes the stream.
 */
package com.alibaba.dubbo.rpc.dubbo.internal;

import com.alibaba.com.caucho.hessian.io.AbstractHessianInput;
import com.alibaba.com.caucho.hessian.io.SerializerFactory;

import java.io.IOException;
import java.io.Serializable;

public class DubboResponse
  implements Serializable
{
  public static final int ERROR_CODE_THREAD_POOL_EXHAUSTED = 1;
  public static final int ERROR_CODE_ARG_CLASS_NOT_FOUND = 3;
  public static final int ERROR_CODE_ARG_NOT_DESERIALIZED = 4;
  public static final int ERROR_CODE_METHOD_NOT_FOUND = 5;
  public static final int ERROR_CODE_METHOD_INVOKE_FAILURE = 6;
  public static final int ERROR_CODE_UNKNOW = 999;
  public static final char TYPE_RETURN_VALUE = 'r';
  public static final char TYPE_THROWN_EXCEPTION = 't';
  private static final long serialVersionUID = 6505195766008202216L;
  private String errMsg;
  private int errCode;
  /**
   * Changed only by setValue(Object, char); the one-argument setter leaves it alone.
   */
  private boolean hasValue = false;
  private transient Object value;
  private transient AbstractHessianInput valueInputStream;
  private char valueType = TYPE_RETURN_VALUE;

  public static DubboResponse error(int errCode, String errMsg) {
    DubboResponse response = new DubboResponse();
    response.setError(errCode, errMsg);
    return response;
  }

  /**
   * The default code is 0 and every defined code is positive, so only a set code counts as an
   * error.
   */
  public boolean hasError() {
    return this.errCode > 0;
  }

  public String getErrorMessage() {
    return this.errMsg;
  }

  public int getErrorCode() {
    return this.errCode;
  }

  public void setError(int errCode, String errMsg) {
    this.errCode = errCode;
    this.errMsg = errMsg;
  }

  public boolean isThrownException() {
    return this.valueType == TYPE_THROWN_EXCEPTION;
  }

  /**
   * A null clazz reads the object without a target type. The stream is closed in the finally
   * block, so a value that decodes to null stays null on every later call.
   */
  public Object readValue(Class<?> clazz, ClassLoader classLoader) throws IOException {
    if ((this.value == null) && (this.valueInputStream != null)) {
      this.valueInputStream.setSerializerFactory(new SerializerFactory(classLoader != null ? classLoader : Thread.currentThread().getContextClassLoader()));
      try {
        this.value = (clazz == null ? this.valueInputStream.readObject() : this.valueInputStream.readObject(clazz));
      } finally {
        close();
      }
    }
    return this.value;
  }

  public void setValue(Object value, char valueType) {
    this.value = value;
    this.hasValue = (value != null);
    this.valueType = valueType;
  }

  /**
   * Leaves hasValue and valueType unchanged.
   */
  public void setValue(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return this.value;
  }

  public boolean hasValue() {
    return this.hasValue;
  }

  public void setValueInputStream(AbstractHessianInput in) {
    this.valueInputStream = in;
  }

  public void close() {
    if (this.valueInputStream != null) {
      try {
        this.valueInputStream.close();
      } catch (Exception ignored) {
      }
      this.valueInputStream = null;
    }
  }
}
