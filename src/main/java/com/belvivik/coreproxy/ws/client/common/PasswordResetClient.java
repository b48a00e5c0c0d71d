/*
 * Requests password resets and queries reset records as an authenticated client, implementing the
 * Queriable count and list operations over PasswordResetCriteria. Each method checks its argument
 * locally, setting status 100002 and skipping the call when it is missing, then sends one request
 * through the inherited getResult. getCount and list send the same query request type and read
 * total or list from the result.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.PasswordResetCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.data.PasswordResetInfo;
import com.belvivik.coreproxy.ws.parameter.common.PasswordServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.PasswordServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.util.List;

public class PasswordResetClient extends AuthenticatedServiceClient implements Queriable<PasswordResetInfo, PasswordResetCriteria>
{    
    public PasswordResetClient()
    {
        super();
    }
    
    public PasswordResetClient(CoreServiceProxyManager manager)
    {
        super(manager);
    }
    
    public boolean reset(String username, String callbackUrl)
    {
        if(StringUtil.isNullOrEmpty(username))
        {
            status = 100002;
            return false;
        }
        
        PasswordServiceRequest.Reset request = new PasswordServiceRequest.Reset();
        request.setUsername(username);
        // The callback URL is passed as given and may be null; only the username is checked.
        request.setCallbackUrl(callbackUrl);
        PasswordServiceResult.Reset result = getResult(request, PasswordServiceResult.Reset.class);
        
        return result == null ? false : result.status == 0;
    }
    
    @Override
    public Long getCount(PasswordResetCriteria criteria)
    {
        if(criteria == null)
        {
            status = 100002;
            return null;
        }
        
        Integer limit = criteria.getLimit();
        // The caller's limit is set to 0 for the count query and put back afterwards, so the
        // criteria object ends as it came: a limit of 20 is sent as 0 and then restored to 20, and
        // a null limit is restored as null.
        criteria.setLimit(0);
        
        PasswordServiceRequest.Query request = new PasswordServiceRequest.Query();
        request.setCriteria(criteria);
        PasswordServiceResult.Query result = getResult(request, PasswordServiceResult.Query.class);
        criteria.setLimit(limit);

        return result == null ? null : result.total;
    }

    @Override
    public List<PasswordResetInfo> list(PasswordResetCriteria criteria)
    {
        if(criteria == null)
        {
            status = 100002;
            return null;
        }
        
        PasswordServiceRequest.Query request = new PasswordServiceRequest.Query();
        request.setCriteria(criteria);
        PasswordServiceResult.Query result = getResult(request, PasswordServiceResult.Query.class);

        // The criteria are sent with the caller's limit unchanged; null comes back when no result
        // arrives.
        return result == null ? null : result.list;
    }
}
