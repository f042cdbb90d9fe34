// Stand-in for the RPC framework's invocation, down to the called method's metadata.
package com.taobao.hsf.invocation;

import com.taobao.hsf.model.metadata.ServiceMetadata;

public class Invocation {

    private final ClientInvocationContext clientInvocationContext;

    public Invocation(ServiceMetadata metadata) {
        this.clientInvocationContext = new ClientInvocationContext(new MethodModel(metadata));
    }

    public ClientInvocationContext getClientInvocationContext() {
        return clientInvocationContext;
    }

    public static class ClientInvocationContext {
        private final MethodModel methodModel;

        public ClientInvocationContext(MethodModel methodModel) {
            this.methodModel = methodModel;
        }

        public MethodModel getMethodModel() {
            return methodModel;
        }
    }

    public static class MethodModel {
        private final ServiceMetadata metadata;

        public MethodModel(ServiceMetadata metadata) {
            this.metadata = metadata;
        }

        public ServiceMetadata getMetadata() {
            return metadata;
        }
    }
}
