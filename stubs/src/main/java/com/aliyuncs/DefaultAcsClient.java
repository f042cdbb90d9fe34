// Stand-in for the cloud SDK's client together with the KMS service it calls: keys are kept on this
// machine, one file per key in <kms.local.dir or user.home/.kms-local>/<region>, and encryption is
// JDK AES-GCM. A ciphertext blob is Base64 of: key id length, key id, IV, ciphertext with its tag.
package com.aliyuncs;

import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.kms.model.v20160120.CreateKeyRequest;
import com.aliyuncs.kms.model.v20160120.CreateKeyResponse;
import com.aliyuncs.kms.model.v20160120.DecryptRequest;
import com.aliyuncs.kms.model.v20160120.DecryptResponse;
import com.aliyuncs.kms.model.v20160120.EncryptRequest;
import com.aliyuncs.kms.model.v20160120.EncryptResponse;
import com.aliyuncs.profile.IClientProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DefaultAcsClient {

    /** System property naming the folder that holds the keys. */
    public static final String KEY_DIR_PROPERTY = "kms.local.dir";

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Only the region is read from the profile, and it picks the key folder. The access key and
     * secret are never used, unlike the real client, which signs each request with them and sends
     * it over the network.
     */
    private final IClientProfile profile;

    public DefaultAcsClient(IClientProfile profile) {
        this.profile = profile;
    }

    @SuppressWarnings("unchecked")
    public <T extends AcsResponse> T getAcsResponse(RpcAcsRequest<T> request) throws ClientException {
        if (request instanceof CreateKeyRequest) {
            CreateKeyRequest req = (CreateKeyRequest) request;
            return (T) new CreateKeyResponse(createKey(req.getDescription(), req.getKeyUsage()));
        }
        if (request instanceof EncryptRequest) {
            EncryptRequest req = (EncryptRequest) request;
            return (T) new EncryptResponse(encrypt(req.getKeyId(), req.getPlaintext()));
        }
        if (request instanceof DecryptRequest) {
            return (T) new DecryptResponse(decrypt(((DecryptRequest) request).getCiphertextBlob()));
        }
        // Any request type other than CreateKey, Encrypt or Decrypt fails here, while the real
        // client sends any request to its service.
        throw new ClientException("unsupported request " + request.getClass().getName());
    }

    private File keyDir() throws ClientException {
        if (profile.getRegionId() == null) {
            throw new ClientException("no region in the client profile");
        }
        String root = System.getProperty(KEY_DIR_PROPERTY,
                System.getProperty("user.home") + File.separator + ".kms-local");
        return new File(root, profile.getRegionId());
    }

    private String createKey(String description, String keyUsage) throws ClientException {
        String keyId = UUID.randomUUID().toString();
        Properties key = new Properties();
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            key.setProperty("material", Base64.getEncoder().encodeToString(generator.generateKey().getEncoded()));
        } catch (GeneralSecurityException e) {
            throw new ClientException("cannot make a key", e);
        }
        if (description != null) {
            key.setProperty("description", description);
        }
        if (keyUsage != null) {
            key.setProperty("keyUsage", keyUsage);
        }
        File dir = keyDir();
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, keyId))) {
            key.store(out, null);
        } catch (IOException e) {
            throw new ClientException("cannot store key " + keyId, e);
        }
        return keyId;
    }

    private SecretKeySpec loadKey(String keyId) throws ClientException {
        File file = keyId == null ? null : new File(keyDir(), keyId);
        if (file == null || !file.isFile()) {
            throw new ClientException("key not found: " + keyId);
        }
        Properties key = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            key.load(in);
            return new SecretKeySpec(Base64.getDecoder().decode(key.getProperty("material")), "AES");
        } catch (IOException | RuntimeException e) {
            throw new ClientException("cannot read key " + keyId, e);
        }
    }

    private String encrypt(String keyId, String plaintext) throws ClientException {
        SecretKeySpec key = loadKey(keyId);
        if (plaintext == null) {
            throw new ClientException("no plaintext");
        }
        byte[] id = keyId.getBytes(StandardCharsets.UTF_8);
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            cipher.updateAAD(id);
            byte[] sealed = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
            ByteBuffer blob = ByteBuffer.allocate(1 + id.length + IV_LENGTH + sealed.length);
            blob.put((byte) id.length).put(id).put(iv).put(sealed);
            return Base64.getEncoder().encodeToString(blob.array());
        } catch (GeneralSecurityException e) {
            throw new ClientException("encrypt failed with key " + keyId, e);
        }
    }

    private String decrypt(String ciphertextBlob) throws ClientException {
        byte[] id;
        byte[] iv = new byte[IV_LENGTH];
        byte[] sealed;
        try {
            ByteBuffer blob = ByteBuffer.wrap(Base64.getDecoder().decode(ciphertextBlob));
            id = new byte[blob.get() & 0xff];
            blob.get(id).get(iv);
            sealed = new byte[blob.remaining()];
            blob.get(sealed);
        } catch (RuntimeException e) {
            throw new ClientException("invalid ciphertext blob", e);
        }
        SecretKeySpec key = loadKey(new String(id, StandardCharsets.UTF_8));
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            cipher.updateAAD(id);
            return new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new ClientException("invalid ciphertext blob", e);
        }
    }
}
