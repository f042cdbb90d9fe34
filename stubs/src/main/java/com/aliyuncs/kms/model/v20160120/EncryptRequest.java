// Stand-in for the cloud SDK's KMS Encrypt request.
package com.aliyuncs.kms.model.v20160120;

import com.aliyuncs.RpcAcsRequest;

public class EncryptRequest extends RpcAcsRequest<EncryptResponse> {

    private String keyId;

    private String plaintext;

    public String getKeyId() {
        return keyId;
    }

    /**
     * Kept only; the SDK also adds query parameters.
     */
    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getPlaintext() {
        return plaintext;
    }

    public void setPlaintext(String plaintext) {
        this.plaintext = plaintext;
    }
}
