/*
 * Submits a background job of a given type, with a parameter string, to the job service and
 * reports whether the service answered with status 0.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.coreproxy.ws.parameter.common.JobServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.JobServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

public class JobClient extends AuthenticatedServiceClient {

    public JobClient() {}

    public JobClient(CoreServiceProxyManager proxyManager) {
        super(proxyManager);
    }

    public boolean create(String jobType, String params) {
        // Only the job type is required; params may be null and is sent as given.
        if(jobType == null) {
            status = 100002;
            return false;
        }
        JobServiceRequest.Create request = new JobServiceRequest.Create();
        request.setJobType(jobType);
        request.setParams(params);

        JobServiceResult.Create result = getResult(request, JobServiceResult.Create.class);
        if(result == null) return false;

        return result.status == 0;
    }

}
