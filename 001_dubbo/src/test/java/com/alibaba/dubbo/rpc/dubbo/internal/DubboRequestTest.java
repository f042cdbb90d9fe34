package com.alibaba.dubbo.rpc.dubbo.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.com.caucho.hessian.io.Hessian2Input;
import com.alibaba.com.caucho.hessian.io.Hessian2Output;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class DubboRequestTest {

    private static Hessian2Input hessian(Object... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Hessian2Output out = new Hessian2Output(bytes);
        for (Object value : values) {
            out.writeObject(value);
        }
        out.flush();
        return new Hessian2Input(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void readsParametersAndValueFromHessianStream() throws Exception {
        DubboRequest request = new DubboRequest("calc", "1.0", "add", new String[]{"int", "java.lang.String"}, null);
        request.setParamInputStream(hessian(3, "x"));
        assertArrayEquals(new Class<?>[]{int.class, String.class}, request.resolveParamTypes(null));
        assertArrayEquals(new Object[]{3, "x"}, request.readParameters(null));

        DubboResponse response = new DubboResponse();
        response.setValueInputStream(hessian(7L));
        assertEquals(7L, response.readValue(long.class, null));
        assertEquals(7L, response.getValue());
    }
}
