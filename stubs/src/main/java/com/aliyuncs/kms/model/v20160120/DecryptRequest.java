// Stand-in for the cloud SDK's KMS Decrypt request.
package com.aliyuncs.kms.model.v20160120;

import com.aliyuncs.RpcAcsRequest;

public class DecryptRequest extends RpcAcsRequest<DecryptResponse> {

    private String ciphertextBlob;

    public String getCiphertextBlob() {
        return ciphertextBlob;
    }

    public void setCiphertextBlob(String ciphertextBlob) {
        this.ciphertextBlob = ciphertextBlob;
    }
}
