// Stand-in for the cloud SDK's KMS CreateKey request.
package com.aliyuncs.kms.model.v20160120;

import com.aliyuncs.RpcAcsRequest;

public class CreateKeyRequest extends RpcAcsRequest<CreateKeyResponse> {

    private String description;

    private String keyUsage;

    public String getDescription() {
        return description;
    }

    /**
     * Kept only; the SDK also adds a query parameter.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getKeyUsage() {
        return keyUsage;
    }

    public void setKeyUsage(String keyUsage) {
        this.keyUsage = keyUsage;
    }
}
