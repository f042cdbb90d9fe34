// Stand-in for the cloud SDK's client profile: region, credentials and client certificate.
package com.aliyuncs.profile;

public interface IClientProfile {

    String getRegionId();

    void setCertPath(String certPath);
}
