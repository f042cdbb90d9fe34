package com.alibaba.dubbo.rpc.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.rpc.http.codec.StreamCodec;
import com.alibaba.dubbo.rpc.http.codec.support.CompactedJavaCodec;
import com.alibaba.dubbo.rpc.http.codec.support.DubboCodec;
import com.alibaba.dubbo.rpc.http.codec.support.FormCodec;
import com.alibaba.dubbo.rpc.http.codec.support.Hessian2Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpProtocolTest {

    public interface Calc {
        int add(int a, int b);

        String greet(String name);

        int fail(String message);

        int size(Box box);
    }

    public static class CalcImpl implements Calc {
        public int add(int a, int b) {
            return a + b;
        }

        public String greet(String name) {
            return "Hi " + name;
        }

        public int fail(String message) {
            throw new IllegalArgumentException(message);
        }

        public int size(Box box) {
            return box.items.size();
        }
    }

    public static class Item implements Serializable {
    }

    public static class Box implements Serializable {
        List<Item> items = new ArrayList<Item>();
    }

    public static class Counted implements Serializable {
        static int reads;

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            reads++;
        }
    }

    public static class Node {
        private String name;
        private Node parent;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Node getParent() {
            return parent;
        }

        public void setParent(Node parent) {
            this.parent = parent;
        }

        public void setTask(Runnable task) {
        }
    }

    public interface Echo {
        String greet(String name);
    }

    private int port;
    private int status;

    @Before
    public void export() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        HttpProtocol.getInstance().export(URL.valueOf("http://127.0.0.1:" + port + "/calc"), Calc.class, new CalcImpl());
    }

    @After
    public void destroy() {
        HttpProtocol.getInstance().destroy();
    }

    private byte[] post(String path, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new java.net.URL("http://127.0.0.1:" + port + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
        status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            bytes.write(b);
        }
        in.close();
        return bytes.toByteArray();
    }

    private String form(String path, String body) throws IOException {
        return new String(post(path, "application/x-www-form-urlencoded", body.getBytes("UTF-8")), "UTF-8");
    }

    private Object call(StreamCodec codec, String contentType, String path, Class<?> returnType, Object... args) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        codec.encode(body, args);
        return codec.decode(new ByteArrayInputStream(post(path, contentType, body.toByteArray())), returnType);
    }

    @Test
    public void formPostAnswersResultsAndException() throws IOException {
        assertEquals("0=7", form("/calc/add", "0=3&1=4"));
        assertEquals(200, status);
        assertEquals("0=Hi+Bob", form("/calc/greet", "0=Bob"));
        assertTrue(form("/calc/fail", "0=boom").contains("message=boom"));
        assertEquals(500, status);
    }

    @Test
    public void binaryCodecsAnswerResultsAndExceptions() throws IOException {
        for (StreamCodec codec : new StreamCodec[]{new Hessian2Codec(), new DubboCodec(), new CompactedJavaCodec()}) {
            String type = codec.getContentType();
            assertEquals(type, 7, call(codec, type, "/calc/add", int.class, 3, 4));
            assertEquals(type, "Hi Ann", call(codec, type, "/calc/greet", String.class, "Ann"));
            Object thrown = call(codec, type, "/calc/fail", IllegalArgumentException.class, "bad " + type);
            assertEquals(500, status);
            assertTrue(type, thrown instanceof IllegalArgumentException);
            assertEquals("bad " + type, ((Throwable) thrown).getMessage());
        }
    }

    @Test
    public void compactedJavaReadsOnlyTheTypesTheMethodTakes() throws IOException {
        CompactedJavaCodec codec = new CompactedJavaCodec();
        Box box = new Box();
        box.items.add(new Item());
        box.items.add(new Item());
        assertEquals(2, call(codec, codec.getContentType(), "/calc/size", int.class, box));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        codec.encode(body, new Object[]{new Counted()});
        post("/calc/greet", codec.getContentType(), body.toByteArray());
        assertEquals(500, status);
        assertEquals(0, Counted.reads);
    }

    @Test
    public void formCodecReadsWhatItWrites() throws IOException {
        FormCodec codec = new FormCodec();
        String answer = form("/calc/greet", "0=" + URLEncoder.encode("a&b=c d", "UTF-8"));
        assertEquals("Hi a&b=c d", codec.decode(new StringReader(answer), String.class));
        Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
        StringWriter date = new StringWriter();
        codec.encode(date, now);
        assertEquals(now, codec.decode(new StringReader(date.toString()), Date.class));
    }

    @Test
    public void formCodecDecodesEmptyValuesLongNumbersAndNestedBeans() throws IOException {
        FormCodec codec = new FormCodec();
        assertArrayEquals(new Object[]{"", "x"}, (Object[]) codec.decode(new StringReader("0=&1=x"), new Class<?>[]{String.class, String.class}));
        assertEquals(3000000000L, ((Map<?, ?>) codec.decode(new StringReader("n=3000000000"), Map.class)).get("n"));
        Node node = (Node) codec.decode(new StringReader("name=a&parent.name=b"), Node.class);
        assertEquals("b", node.getParent().getName());
        assertNull(node.getParent().getParent());
    }

    @Test
    public void serializationParameterPicksCodecWhenContentTypeIsUnknown() throws IOException {
        Hessian2Codec codec = new Hessian2Codec();
        assertEquals(5, call(codec, "application/octet-stream", "/calc/add?serialization=hessian2", int.class, 2, 3));
        post("/calc/add?serialization=xml", "application/octet-stream", new byte[0]);
        assertEquals(500, status);
        try {
            HttpProtocol.getInstance().export(URL.valueOf("http://127.0.0.1:" + port + "/x?serialization=xml"), Calc.class, new CalcImpl());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void secondServiceOnSamePortIsRoutedByPath() throws IOException {
        HttpProtocol.getInstance().export(URL.valueOf("http://127.0.0.1:" + port + "/echo"), Echo.class, new Echo() {
            public String greet(String name) {
                return "Echo " + name;
            }
        });
        assertEquals("0=Echo+Bob", form("/echo/greet", "0=Bob"));
        assertEquals("0=Hi+Bob", form("/calc/greet", "0=Bob"));
        form("/nothing/greet", "0=Bob");
        assertEquals(404, status);
    }

    @Test
    public void onlyTheServletServerIsSupported() {
        try {
            HttpProtocol.getInstance().export(URL.valueOf("http://127.0.0.1:" + (port + 1) + "/calc?server=jetty"), Calc.class, new CalcImpl());
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("jetty"));
        }
    }

    private static int liveNonDaemonThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && !thread.isDaemon()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void failedStartOnATakenPortLeavesNoThreads() throws IOException {
        int before = liveNonDaemonThreads();
        try {
            HttpProtocol.getInstance().export(URL.valueOf("http://localhost:" + port + "/b"), Calc.class, new CalcImpl());
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains(String.valueOf(port)));
        }
        assertEquals(before, liveNonDaemonThreads());
        assertEquals("0=7", form("/calc/add", "0=3&1=4"));
    }

    @Test
    public void destroyClosesThePort() throws IOException {
        HttpProtocol.getInstance().destroy();
        try {
            new Socket("127.0.0.1", port).close();
            fail("port " + port + " still open");
        } catch (ConnectException expected) {
        }
        // a new export on the port answers only its own service, none exported before destroy
        HttpProtocol.getInstance().export(URL.valueOf("http://127.0.0.1:" + port + "/greeter"), Calc.class, new CalcImpl());
        assertEquals("0=Hi+Bob", form("/greeter/greet", "0=Bob"));
        form("/calc/add", "0=3&1=4");
        assertEquals(404, status);
    }
}
