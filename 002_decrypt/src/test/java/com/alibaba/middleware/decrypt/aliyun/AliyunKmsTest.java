package com.alibaba.middleware.decrypt.aliyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.aliyuncs.DefaultAcsClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.SSLException;

/**
 * KmsConfig reads its settings once and KmsAcsClient keeps one client per process, so every test
 * here shares one temporary user.home set up before either class loads.
 */
public class AliyunKmsTest {

    @ClassRule
    public static final TemporaryFolder HOME = new TemporaryFolder();

    private static String userHome;

    @BeforeClass
    public static void kmsSettings() throws Exception {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", HOME.getRoot().getPath());
        File security = HOME.newFolder(".alibaba_security");
        write(new File(security, "kms"), "region=cn-test\naccessKey=ak\nsecretKey=sk\n"
                + "prodcutName=Kms\ndomain=kms.cn-test.localhost\n");
    }

    @AfterClass
    public static void restoreHome() {
        System.setProperty("user.home", userHome);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String encryptWithNewKey(String text) throws Exception {
        String keyId = AliyunKms.createKey(null, "test key", "ENCRYPT/DECRYPT").getKeyId();
        return AliyunKms.encrypt(null, keyId, text).getCiphertextBlob();
    }

    @Test
    public void encryptThenDecryptGivesThePlaintext() throws Exception {
        for (String text : new String[] {"first secret", "zweites Geheimnis \u00e4"}) {
            String blob = encryptWithNewKey(text);
            assertNotEquals(text, blob);
            assertEquals(text, AliyunKms.decrypt(KmsAcsClient.kmsClient(), blob).getPlaintext());
            assertEquals(text, AliyunKms.decrypt(blob));
        }
    }

    @Test
    public void decryptPrivateKeyStreamsThePlainKey() throws Exception {
        String pem = "-----BEGIN PRIVATE KEY-----\nMIIEvQIBADANBgkq\n-----END PRIVATE KEY-----\n";
        File file = HOME.newFile("client.key.enc");
        write(file, encryptWithNewKey(pem) + "\n");
        try (InputStream in = AliyunKms.decryptPrivateKey(file.getPath());
                Scanner scanner = new Scanner(in, "UTF-8")) {
            assertEquals(pem, scanner.useDelimiter("\\A").next());
        }
    }

    @Test
    public void missingFileAndCorruptBlobEndInSslException() throws Exception {
        File corrupt = HOME.newFile("corrupt.enc");
        String blob = encryptWithNewKey("secret");
        write(corrupt, blob.substring(0, blob.length() - 8) + "AAAAAAAA");
        for (File file : new File[] {new File(HOME.getRoot(), "missing.enc"), corrupt}) {
            try {
                AliyunKms.decryptPrivateKey(file.getPath());
                fail("no SSLException for " + file);
            } catch (SSLException expected) {
            }
        }
    }

    @Test
    public void oneClientPerProcess() throws Exception {
        final KmsAcsClient holder = new KmsAcsClient();
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<DefaultAcsClient>> clients = new ArrayList<Future<DefaultAcsClient>>();
            for (int i = 0; i < 8; i++) {
                clients.add(pool.submit(new Callable<DefaultAcsClient>() {
                    @Override
                    public DefaultAcsClient call() throws Exception {
                        return holder.getAcsClient();
                    }
                }));
            }
            for (Future<DefaultAcsClient> client : clients) {
                assertSame(clients.get(0).get(), client.get());
            }
        } finally {
            pool.shutdown();
        }
        assertSame(KmsAcsClient.kmsClient(), KmsAcsClient.kmsClient());
    }
}
