/*
 * Holds one process-wide KMS client, built on first use from the settings in KmsConfig and reused
 * afterwards; AliyunKms reaches it through the static kmsClient shortcut.
 */
package com.alibaba.middleware.decrypt.aliyun;

import com.alibaba.middleware.decrypt.config.KmsConfig;
import com.alibaba.middleware.tls.util.TlsUtil;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.profile.IClientProfile;

public class KmsAcsClient {

    /**
     * Volatile so the unlocked null check in getAcsClient sees a fully built client published by
     * another thread.
     */
    private volatile DefaultAcsClient acsClient;

    private static KmsAcsClient INSTANCE = new KmsAcsClient();

    public static KmsAcsClient getInstance() {

        return INSTANCE;
    }

    public static DefaultAcsClient kmsClient() throws ClientException {

        return getInstance().getAcsClient();
    }

    public DefaultAcsClient getAcsClient() throws ClientException {

        if (acsClient != null) {
            return acsClient;
        }

        return getAcsClient0();
    }

    /**
     * The lock plus the second null check ensure that racing first callers build the client once.
     */
    private synchronized DefaultAcsClient getAcsClient0() throws ClientException {

        if (acsClient != null) {
            return acsClient;
        }

        // The configured region serves as both the region id and the endpoint name.
        DefaultProfile.addEndpoint(KmsConfig.getRegion(), KmsConfig.getRegion(),
                KmsConfig.getProductName(), KmsConfig.getDomain());

        IClientProfile profile = DefaultProfile.getProfile(KmsConfig.getRegion(),
                KmsConfig.getAccessKey(), KmsConfig.getSecretKey());

        // A client certificate path is applied only when one is configured; otherwise the profile
        // keeps its default.
        if (TlsUtil.clientCertPath() != null) {
            profile.setCertPath(TlsUtil.clientCertPath());
        }

        DefaultAcsClient client = new DefaultAcsClient(profile);

        // Assigned only after construction succeeds, so if any step above throws, the field stays
        // null and the next call tries again.
        acsClient = client;

        return client;
    }

}
