// Stand-in for the cloud SDK's KMS Decrypt response: the plaintext.
package com.aliyuncs.kms.model.v20160120;

import com.aliyuncs.AcsResponse;

public class DecryptResponse extends AcsResponse {

    private final String plaintext;

    public DecryptResponse(String plaintext) {
        this.plaintext = plaintext;
    }

    public String getPlaintext() {
        return plaintext;
    }
}
