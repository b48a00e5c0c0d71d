/*
 * Carries one finished proxy call: the request that was sent and the result it produced, both set
 * at construction and only read afterwards. EventSource hands it to CompletionListener subclasses.
 */
package com.belvivik.coreproxy.ws.proxy.event;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

public class CompletionEvent extends ProxyEvent {
    private ServiceProxyRequest request = null;
    private ServiceProxyResult result = null;
    
    public CompletionEvent(Object sender, ServiceProxyRequest request, ServiceProxyResult result) {
        super(sender);
        
        this.request = request;
        this.result = result;
    }

    public ServiceProxyRequest getRequest() {
        return request;
    }

    public ServiceProxyResult getResult() {
        return result;
    }
}
