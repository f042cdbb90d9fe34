/*
 * Wraps three KMS calls (create key, encrypt, decrypt) as typed SDK requests that all pass through
 * one helper. That helper forces HTTPS, JSON and POST, then sends the request on the given client
 * or, when that is null, on the shared lazily built client. On top of that, a string decrypt turns
 * SDK client errors into SSLException. The private-key reader sends an encrypted file's text
 * through that decrypt and returns the plaintext as an in-memory stream, so TLS-side callers
 * handle SSLException rather than SDK or IO exceptions.
 */
package com.alibaba.middleware.decrypt.aliyun;

import com.alibaba.middleware.tls.log.TlsLogger;
import com.alibaba.middleware.tls.util.FileUtil;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.RpcAcsRequest;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.http.ProtocolType;
import com.aliyuncs.kms.model.v20160120.CreateKeyRequest;
import com.aliyuncs.kms.model.v20160120.CreateKeyResponse;
import com.aliyuncs.kms.model.v20160120.DecryptRequest;
import com.aliyuncs.kms.model.v20160120.DecryptResponse;
import com.aliyuncs.kms.model.v20160120.EncryptRequest;
import com.aliyuncs.kms.model.v20160120.EncryptResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.SSLException;

public class AliyunKms {

    public static CreateKeyResponse createKey(DefaultAcsClient acsClient, String keyDesc,
            String keyUsage) throws ClientException {

        CreateKeyRequest ckReq = new CreateKeyRequest();
        ckReq.setDescription(keyDesc);
        ckReq.setKeyUsage(keyUsage);

        return getResponse(acsClient, ckReq);
    }

    public static EncryptResponse encrypt(DefaultAcsClient acsClient, String keyId, String plainText)
            throws ClientException {

        EncryptRequest encReq = new EncryptRequest();
        encReq.setKeyId(keyId);
        encReq.setPlaintext(plainText);

        return getResponse(acsClient, encReq);
    }

    public static DecryptResponse decrypt(DefaultAcsClient acsClient, String cipherBlob)
            throws ClientException {

        DecryptRequest decReq = new DecryptRequest();
        decReq.setCiphertextBlob(cipherBlob);
        return getResponse(acsClient, decReq);
    }

    /**
     * Every request built in this class is sent here, so transport settings are applied in one
     * place and override anything set on the request beforehand; the response type T follows from
     * the request's generic type.
     */
    private static <T extends AcsResponse> T getResponse(DefaultAcsClient acsClient,
            RpcAcsRequest<T> req) throws ClientException {

        req.setProtocol(ProtocolType.HTTPS);
        req.setAcceptFormat(FormatType.JSON);
        req.setMethod(MethodType.POST);

        // A null client is allowed and falls back to the single shared client, which may be built
        // on this call.
        acsClient = acsClient != null ? acsClient : KmsAcsClient.kmsClient();

        return acsClient.getAcsResponse(req);
    }

    /**
     * Always uses the shared client, never a caller-supplied one; kmsClient sits inside the try,
     * so a failure to build the client is also reported as SSLException.
     */
    public static String decrypt(String cipherBlob) throws SSLException {
        try {
            DecryptResponse decryptResponse = decrypt(KmsAcsClient.kmsClient(), cipherBlob);

            return decryptResponse.getPlaintext();
        } catch (ClientException e) {
            TlsLogger.error("kms decrypt file error, ClientException:" + e.getMessage());
            throw new SSLException("kms decrypt file  error", e);
        }
    }

    /**
     * Reads the whole file, decrypts it through KMS and never touches the disk with the plaintext.
     */
    public static InputStream decryptPrivateKey(String privateKeyEncryptPath) throws SSLException {

        String cipherBlob;
        try {
            // Whatever readFile returns is used unchanged as the ciphertext blob.
            cipherBlob = FileUtil.readFile(privateKeyEncryptPath);
        } catch (IOException e) {
            TlsLogger.error("read encrypt file error" + e);
            // Here the IOException is folded into the message text rather than attached as a
            // cause, unlike the decrypt path.
            throw new SSLException("read encrypt file error" + e);
        }
        String decryptText = decrypt(cipherBlob);

        // The plaintext string is encoded with the platform default charset before being wrapped
        // as a stream.
        return new ByteArrayInputStream(decryptText.getBytes());
    }
}
