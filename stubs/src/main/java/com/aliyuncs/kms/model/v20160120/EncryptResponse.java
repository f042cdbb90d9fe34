// Stand-in for the cloud SDK's KMS Encrypt response: the ciphertext blob.
package com.aliyuncs.kms.model.v20160120;

import com.aliyuncs.AcsResponse;

public class EncryptResponse extends AcsResponse {

    private final String ciphertextBlob;

    public EncryptResponse(String ciphertextBlob) {
        this.ciphertextBlob = ciphertextBlob;
    }

    public String getCiphertextBlob() {
        return ciphertextBlob;
    }
}
