// Stand-in for the cloud SDK's profile: keeps the region, access key, secret and certificate path.
package com.aliyuncs.profile;

public class DefaultProfile implements IClientProfile {

    private final String regionId;

    private final String accessKeyId;

    private final String secret;

    private String certPath;

    private DefaultProfile(String regionId, String accessKeyId, String secret) {
        this.regionId = regionId;
        this.accessKeyId = accessKeyId;
        this.secret = secret;
    }

    public static DefaultProfile getProfile(String regionId, String accessKeyId, String secret) {
        return new DefaultProfile(regionId, accessKeyId, secret);
    }

    /**
     * The local KMS stand-in is reached without a network, so an endpoint's domain is not used.
     */
    public static void addEndpoint(String endpointName, String regionId, String product, String domain) {
    }

    @Override
    public String getRegionId() {
        return regionId;
    }

    @Override
    public void setCertPath(String certPath) {
        this.certPath = certPath;
    }
}
