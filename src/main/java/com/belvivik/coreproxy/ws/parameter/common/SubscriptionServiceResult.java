/*
 * Subscription result shapes per operation. ListServices returns a list of services. Query returns
 * a total, separate lists of company and user subscriptions, and maps of services, users and
 * companies keyed by string. Create returns the new id and a subscription status, and Update adds
 * nothing to the base result.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.coreproxy.ws.data.CompanyInfo;
import com.belvivik.coreproxy.ws.data.CompanySubscriptionInfo;
import com.belvivik.coreproxy.ws.data.ServiceInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.data.UserSubscriptionInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;
import java.util.Map;

public class SubscriptionServiceResult extends ServiceResult
{
    public static class Read extends SubscriptionServiceResult {}
    
    public static class ListServices extends Read
    {
        public List<ServiceInfo> services;
    }
    
    public static class Query extends Read
    {
        public Long total;
        public List<CompanySubscriptionInfo> companySubscriptions;
        public List<UserSubscriptionInfo> userSubscriptions;
        
        public Map<String, ServiceInfo> services;
        public Map<String, UserInfo> users;
        public Map<String, CompanyInfo> companies;
    }
    
    public static class Create extends SubscriptionServiceResult
    {
        public String id;
        public String subscriptionStatus;
    }
    
    public static class Update extends SubscriptionServiceResult
    {
        
    }
    
}
