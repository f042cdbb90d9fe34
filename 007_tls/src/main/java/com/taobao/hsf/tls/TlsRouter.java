/*
 * Sends each client call to one of three child routers made by the same router factory: one with
 * every address, one with the addresses that accept TLS, and one with the addresses that accept
 * plain traffic. setRouterFactory must run before setServiceURLs, because setServiceURLs feeds the
 * children that setRouterFactory creates. setServiceURLs splits the addresses by their "_SSL"
 * parameter. setServiceMetadata records the client SSL context and whether a client certificate
 * and key are configured. selectRouter combines the method's TLS config with that state to choose
 * a child.
 */
package com.taobao.hsf.tls;

import com.taobao.hsf.annotation.Order;
import com.taobao.hsf.cluster.AbstractSingleTargetRouter;
import com.taobao.hsf.cluster.Router;
import com.taobao.hsf.cluster.RouterFactory;
import com.taobao.hsf.invocation.Invocation;
import com.taobao.hsf.io.netty.common.tls.NettySslContext;
import com.taobao.hsf.io.netty.common.tls.NettySslContextFactory;
import com.taobao.hsf.logger.LoggerInit;
import com.taobao.hsf.model.metadata.ServiceMetadata;
import com.taobao.hsf.protocol.ServiceURL;

import io.netty.handler.ssl.SslContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Order(350)
public class TlsRouter extends AbstractSingleTargetRouter{
    private Router originalRouter;

    private Router encryptedTrafficRouter;

    private Router unencryptedTrafficRouter;

    private SslContext clientSslContext;

    /**
     * Taken from the "tlsAuth" parameter of the first TLS-capable address, and true only when that
     * value is "y".
     */
    private boolean tlsAuthClient = false;

    /**
     * True only when both the client certificate stream and the client key stream are present.
     */
    private boolean clientCertExist;

    @Override
    public void setServiceURLs(List<ServiceURL> addresses) {
       super.setServiceURLs(addresses);
       originalRouter.setServiceURLs(addresses);

       List<ServiceURL> tlsEnabledUrls = new ArrayList<ServiceURL>();
       List<ServiceURL> tlsOptionalUrls = new ArrayList<ServiceURL>();

        // A PERMISSIVE address goes into both lists, an ENFORCING one only into the TLS list, and
        // one with no "_SSL" parameter only into the plain list. Any other value leaves the
        // address out of both children but keeps it in the original router.
        for (ServiceURL serviceURL : serviceURLs) {
            String parameter = serviceURL.getParameter("_SSL");

            if(TlsMode.PERMISSIVE.getName().equals(parameter)){
                tlsEnabledUrls.add(serviceURL);
                tlsOptionalUrls.add(serviceURL);
            }

            if(TlsMode.ENFORCING.getName().equals(parameter)){
                tlsEnabledUrls.add(serviceURL);
            }

            if(parameter == null){
                tlsOptionalUrls.add(serviceURL);
            }
        }

        encryptedTrafficRouter.setServiceURLs(tlsEnabledUrls);
        unencryptedTrafficRouter.setServiceURLs(tlsOptionalUrls);

        // With no TLS-capable addresses, tlsAuthClient keeps its earlier value.
        if(!encryptedTrafficRouter.getServiceURLs().isEmpty()){
            tlsAuthClient = "y".equals(encryptedTrafficRouter.getServiceURLs().get(0).getParameter("tlsAuth"));
        }
    }

    protected Router selectRouter(Invocation invocation) {
        TlsConfig tlsConfig = invocation.getClientInvocationContext().getMethodModel().getMetadata().getTlsConfig();

        if(tlsConfig != null){
            // Enforcing on either side means the call gets no plain fallback. For example, if
            // tlsAuthClient is true and clientCertExist is false, the call throws instead of being
            // routed.
            if(tlsConfig.getClientTlsMode() == TlsMode.ENFORCING || tlsConfig.getServerTlsMode() == TlsMode.ENFORCING){
                if(clientSslContext == null || (tlsAuthClient && !clientCertExist)){
                    LoggerInit.LOGGER.error("", "no client SSL context or certificate for an enforced TLS call");
                    throw new IllegalStateException("TLS is enforced but no client SSL context or certificate is available");
                }else{
                    return encryptedTrafficRouter;
                }
            }

            // Reached only when neither side enforces TLS, so a DISABLED client mode picks the
            // addresses that accept plain traffic.
            if(tlsConfig.getClientTlsMode() == TlsMode.DISABLED){
                return unencryptedTrafficRouter;
            }
        }

        // Calls with no TLS config, or with only permissive modes, may go to any address.
        return originalRouter;
    }

    public Map<String, Router> getSubRouterMap() {
        Map<String, Router> subRouterMap = new HashMap<String, Router>();
        // The keys match the names given to the children in setRouterFactory.
        subRouterMap.put("original", originalRouter);
        subRouterMap.put("encryptedTrafficRouter", encryptedTrafficRouter);
        subRouterMap.put("unencryptedTrafficRouter", unencryptedTrafficRouter);
        return subRouterMap;
    }

    @Override
    public void setRouterFactory(RouterFactory routerFactory) {
        super.setRouterFactory(routerFactory);
        originalRouter = routerFactory.createRouter();
        originalRouter.setName("original");

        encryptedTrafficRouter = routerFactory.createRouter();
        encryptedTrafficRouter.setName("encryptedTrafficRouter");

        unencryptedTrafficRouter = routerFactory.createRouter();
        unencryptedTrafficRouter.setName("unencryptedTrafficRouter");
    }

    @Override
    public void setServiceMetadata(ServiceMetadata serviceMetadata) {
        super.setServiceMetadata(serviceMetadata);
        // On IOException, clientCertExist and clientSslContext keep their earlier values, which
        // start as false and null, so enforced calls then fail in selectRouter.
        try {
            NettySslContext nettySslContext = NettySslContextFactory.getNettySslContext(serviceMetadata);
            // With no context, clientSslContext is left unchanged.
            if(nettySslContext == null){
                clientCertExist = false;
            }else{
                clientCertExist = nettySslContext.getTlsConfig().clientCertInputStream() != null &&
                        nettySslContext.getTlsConfig().clientKeyInputStream() != null;
                clientSslContext = nettySslContext.getClientSslContext();
            }
        } catch (IOException ignore) {
        }
    }
}
