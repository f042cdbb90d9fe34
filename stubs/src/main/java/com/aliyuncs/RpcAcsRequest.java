// Stand-in for the cloud SDK's request base class: the call settings a request carries.
package com.aliyuncs;

import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.http.ProtocolType;

public abstract class RpcAcsRequest<T extends AcsResponse> {

    private ProtocolType protocol;

    private FormatType acceptFormat;

    private MethodType method;

    public void setProtocol(ProtocolType protocol) {
        this.protocol = protocol;
    }

    public void setAcceptFormat(FormatType acceptFormat) {
        this.acceptFormat = acceptFormat;
    }

    public void setMethod(MethodType method) {
        this.method = method;
    }
}
