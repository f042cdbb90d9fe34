package com.alibaba.dubbo.rpc.http.support;

import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.http.HttpInvocationCodec;
import com.alibaba.dubbo.rpc.http.codec.Codec;
import com.alibaba.dubbo.rpc.http.codec.StreamCodec;
import com.alibaba.dubbo.rpc.http.codec.support.CompactedJavaCodec;
import com.alibaba.dubbo.rpc.http.codec.support.DubboCodec;
import com.alibaba.dubbo.rpc.http.codec.support.FormCodec;
import com.alibaba.dubbo.rpc.http.codec.support.Hessian2Codec;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按请求的 Content-Type（或 serialization 参数）选择编解码器：
 * 请求路径的最后一段为方法名，参数按方法参数类型解码，返回值或抛出的异常用同一编解码器写回。
 *
 */
public class DefaultHttpInvocationCodec implements HttpInvocationCodec {

    private static final FormCodec FORM_CODEC = new FormCodec();
    private static final Map<String, Codec<?, ?>> CODECS_BY_NAME = new HashMap<String, Codec<?, ?>>();
    private static final Map<String, Codec<?, ?>> CODECS_BY_TYPE = new HashMap<String, Codec<?, ?>>();

    static {
        for (Codec<?, ?> codec : new Codec<?, ?>[]{FORM_CODEC, new Hessian2Codec(), new DubboCodec(), new CompactedJavaCodec()}) {
            CODECS_BY_NAME.put(codec.getName(), codec);
            CODECS_BY_TYPE.put(codec.getContentType(), codec);
        }
    }

    public static String getContentTypeByCodec(String name) {
        Codec<?, ?> codec = CODECS_BY_NAME.get(name);
        if (codec == null) {
            throw new IllegalArgumentException("Unsupported serialization " + name + ", only support " + CODECS_BY_NAME.keySet());
        }
        return codec.getContentType();
    }

    private static Codec<?, ?> getCodec(HttpServletRequest request) throws IOException {
        String type = request.getContentType();
        Codec<?, ?> codec = type == null ? null : CODECS_BY_TYPE.get(type.split(";")[0].trim().toLowerCase());
        if (codec == null) {
            String name = request.getParameter("serialization");
            if (name != null && name.length() > 0) {
                codec = CODECS_BY_NAME.get(name);
                if (codec == null) {
                    throw new IOException("Unsupported serialization " + name);
                }
            }
        }
        return codec == null ? FORM_CODEC : codec;
    }

    public Invocation decodeInvocation(Class<?> interfaceClass, HttpServletRequest request) throws IOException {
        String uri = request.getRequestURI();
        final String methodName = uri.substring(uri.lastIndexOf('/') + 1);
        Method method = null;
        for (Method m : interfaceClass.getMethods()) {
            if (m.getName().equals(methodName)) {
                method = m;
                break;
            }
        }
        if (method == null) {
            throw new IOException("No method " + methodName + " in " + interfaceClass.getName());
        }
        final Class<?>[] types = method.getParameterTypes();
        Codec<?, ?> codec = getCodec(request);
        final Object[] args = codec == FORM_CODEC ? FORM_CODEC.decode(request.getParameterMap(), types)
                : ((StreamCodec) codec).decode(request.getInputStream(), types);
        return new Invocation() {
            public String getMethodName() {
                return methodName;
            }

            public Class<?>[] getParameterTypes() {
                return types;
            }

            public Object[] getArguments() {
                return args;
            }
        };
    }

    public void encodeResult(Result result, HttpServletRequest request, HttpServletResponse response) throws IOException {
        Object value = result.getValue();
        if (result.hasException()) {
            value = result.getException();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        Codec<?, ?> codec = getCodec(request);
        response.setContentType(codec.getContentType());
        if (codec == FORM_CODEC) {
            response.setCharacterEncoding("UTF-8");
            FORM_CODEC.encode(response.getWriter(), value);
        } else {
            ((StreamCodec) codec).encode(response.getOutputStream(), value);
        }
    }
}
