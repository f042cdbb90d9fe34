/*
 * Describes one remote call to a named service version and method, with its parameter types stored
 * as class names. Arguments are either set directly or decoded later from a Hessian input set with
 * setParamInputStream. readParameters resolves the type names to classes, reads one object per
 * type, caches the array and closes the stream. After that, it returns the cached array. Only the
 * names and version survive Java serialization; the types, arguments, stream and raw bytes are
 * transient.
 */
package com.alibaba.dubbo.rpc.dubbo.internal;

import com.alibaba.com.caucho.hessian.io.AbstractHessianInput;
import com.alibaba.com.caucho.hessian.io.SerializerFactory;
import com.alibaba.dubbo.common.utils.ClassHelper;
import com.alibaba.dubbo.common.utils.PojoUtils;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;

public class DubboRequest
  implements Serializable
{
  /**
   * A shared lookup request with empty type names and arguments; its fields are shared by every
   * user.
   */
  public static final DubboRequest DUBBO_LOOKUP_REQUEST = new DubboRequest("com.alibaba.dubbo.DubboService", "0.0.0", "lookup", new String[0], new Object[0]);
  private static final long serialVersionUID = -2566117630720665393L;
  private String sName;
  private String sVersion;
  private String mName;
  private String[] ptNames;
  /**
   * Filled by resolveParamTypes and reused on later calls.
   */
  private transient Class<?>[] paramTypes;
  private transient Object[] parameters;
  private transient AbstractHessianInput paramInputStream;
  private transient byte[] rawData;
  private transient int offset;

  public DubboRequest()
  {
  }

  /**
   * ptNames stays null for a method without parameters; getParamTypeNames turns that into an empty
   * array.
   */
  public DubboRequest(String serviceName, String serviceVersion, Method method, Object[] args)
  {
    this.sName = serviceName;
    this.sVersion = serviceVersion;
    this.mName = method.getName();
    Class[] paramTypes = method.getParameterTypes();
    if (paramTypes.length > 0) {
      this.ptNames = new String[paramTypes.length];
      for (int i = 0; i < paramTypes.length; i++)
        this.ptNames[i] = paramTypes[i].getName();
    }
    this.parameters = args;
  }

  public DubboRequest(String serviceName, String serviceVersion, String mName, String[] ptNames, Object[] args) {
    this.sName = serviceName;
    this.sVersion = serviceVersion;
    this.mName = mName;
    this.ptNames = ptNames;
    this.parameters = args;
  }

  public String getServiceName()
  {
    return this.sName;
  }

  public String getMethodName() {
    return this.mName;
  }

  public String[] getParamTypeNames() {
    return this.ptNames == null ? new String[0] : this.ptNames;
  }

  public Object[] getParameters() {
    return this.parameters == null ? new Object[0] : this.parameters;
  }

  public void setParameters(Object[] args)
  {
    this.parameters = args;
  }

  /**
   * Resolves the type names once and caches the result, so a later call with a different loader
   * gets the first array back. Names known to resolvePrimitiveClassName are used directly; any
   * other name is loaded with forName. Example: names {"int", "java.lang.String"} give {int.class,
   * String.class}.
   */
  public Class<?>[] resolveParamTypes(ClassLoader classLoader) throws ClassNotFoundException {
    if (this.paramTypes == null) {
      if ((this.ptNames == null) || (this.ptNames.length <= 0))
        this.paramTypes = new Class[0];
      else {
        if (classLoader == null) {
          classLoader = Thread.currentThread().getContextClassLoader();
        }
        this.paramTypes = new Class[this.ptNames.length];
        for (int i = 0; i < this.paramTypes.length; i++) {
          Class pt = ClassHelper.resolvePrimitiveClassName(this.ptNames[i]);
          if (pt == null) {
            pt = ClassHelper.forName(this.ptNames[i], classLoader);
          }
          this.paramTypes[i] = pt;
        }
      }
    }
    return this.paramTypes;
  }

  /**
   * Decodes only when no arguments are set and a stream is present; otherwise it returns the
   * current arguments, which may be null. The stream is closed even if decoding fails. A failed
   * read therefore leaves parameters null and cannot be retried.
   */
  public Object[] readParameters(ClassLoader classLoader) throws IOException, ClassNotFoundException {
    if ((this.parameters == null) && (this.paramInputStream != null)) {
      if (classLoader == null) {
        classLoader = Thread.currentThread().getContextClassLoader();
      }
      try {
        Class[] paramTypes = resolveParamTypes(classLoader);
        Object[] params = new Object[paramTypes.length];
        // A new factory bound to the chosen loader lets Hessian resolve argument classes through
        // that loader.
        this.paramInputStream.setSerializerFactory(new SerializerFactory(classLoader));
        for (int i = 0; i < paramTypes.length; i++)
          params[i] = this.paramInputStream.readObject(paramTypes[i]);
        this.parameters = params;
      } finally {
        close();
      }
    }
    return this.parameters;
  }

  /**
   * Same as readParameters(ClassLoader), except that when general is true each POJO-typed argument
   * is read without a target type. Its decoded form then comes from the stream rather than from
   * the declared class.
   */
  public Object[] readParameters(ClassLoader classLoader, boolean general) throws IOException, ClassNotFoundException {
    if ((this.parameters == null) && (this.paramInputStream != null)) {
      if (classLoader == null) {
        classLoader = Thread.currentThread().getContextClassLoader();
      }
      try {
        Class[] paramTypes = resolveParamTypes(classLoader);
        Object[] params = new Object[paramTypes.length];
        this.paramInputStream.setSerializerFactory(new SerializerFactory(classLoader));
        for (int i = 0; i < paramTypes.length; i++) {
          if ((general) && (PojoUtils.isPojo(paramTypes[i])))
            params[i] = this.paramInputStream.readObject();
          else
            params[i] = this.paramInputStream.readObject(paramTypes[i]);
        }
        this.parameters = params;
      } finally {
        close();
      }
    }
    return this.parameters;
  }

  public void setParamInputStream(AbstractHessianInput in) {
    this.paramInputStream = in;
  }

  public void setRawData(byte[] data, int offset) {
    this.rawData = data;
    this.offset = offset;
  }

  public byte[] getRawData() {
    return this.rawData;
  }

  public int getOffset() {
    return this.offset;
  }

  public String getServiceVersion() {
    return this.sVersion;
  }

  /**
   * Close errors are ignored. Nulling the field makes a second close a no-op and stops the
   * readParameters methods from reading again.
   */
  public void close() {
    if (this.paramInputStream != null) {
      try {
        this.paramInputStream.close();
      } catch (Exception ignored) {
      }
      this.paramInputStream = null;
    }
  }

  public String toString()
  {
    // For example "Svc:1.0.0.sayHello()"; argument types are not shown.
    return this.sName + ":" + this.sVersion + "." + this.mName + "()";
  }
}
