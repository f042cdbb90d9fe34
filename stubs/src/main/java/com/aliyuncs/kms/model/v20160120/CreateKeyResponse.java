// Stand-in for the cloud SDK's KMS CreateKey response: the new key's id.
package com.aliyuncs.kms.model.v20160120;

import com.aliyuncs.AcsResponse;

public class CreateKeyResponse extends AcsResponse {

    private final String keyId;

    public CreateKeyResponse(String keyId) {
        this.keyId = keyId;
    }

    public String getKeyId() {
        return keyId;
    }
}
