/*
 * Authenticated subscription service requests under /subscription, nested by operation: Read
 * subtypes list services or query, while Create and Update carry subscription data. Structured
 * values, the query criteria and the service license, are each held twice, as an object and as its
 * JSON string. The service parameter is always the string getter. The overloaded object and string
 * setters fill both forms together, so setters must be called before the parameters are read.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.config.ServiceLicense;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.SubscriptionCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

@ServiceName("SubscriptionService")
@ServicePath("/subscription")
@Authentication(required=true)
@Version(0.2)
public class SubscriptionServiceRequest extends ServiceRequest
{
    @RequestType(RequestType.ServiceRequestType.READ)
    public static class Read extends SubscriptionServiceRequest { }
    
    @ServicePath("/services")
    @SubServiceId("SERVICES")
    public static class ListServices extends Read { }
    
    @Authentication(params="criteria")
    public static class Query extends Read
    {
        /**
         * Starts as an empty criteria object, but criteriaString stays null until one of the
         * setCriteria overloads runs.
         */
        protected SubscriptionCriteria criteria = new SubscriptionCriteria();
        protected String criteriaString; 
        
        public SubscriptionCriteria getCriteria()
        {
            return this.criteria;
        }   
        
        /**
         * A null argument keeps the current criteria, which is still serialized, so criteriaString
         * always ends up holding JSON for the kept object.
         */
        public void setCriteria(SubscriptionCriteria criteria)
        {
            if (criteria != null)
            {
                this.criteria = criteria;
            }
            this.criteriaString = JsonUtil.toJsonString(this.criteria);
        }

        /**
         * Parses the JSON into criteria and stores the text as given, so criteriaString is the
         * caller's exact string, not a re-serialization.
         */
        public void setCriteria(String criteriaString)
        {
            this.criteria = JsonUtil.forJsonString(criteriaString, SubscriptionCriteria.class);
            this.criteriaString = criteriaString;
        }

        /**
         * The criteria object is not itself a parameter; it reaches the request only as this JSON
         * string under the name criteria, and it is required.
         */
        @ServiceParam(name="criteria", required=ServiceParam.Required.ALWAYS, allowEmpty=false, 
                validationError = 1005)
        public String getCriteriaString()
        {
            return this.criteriaString;
        }        
    }
    
    @RequestType(RequestType.ServiceRequestType.CREATE)
    @Authentication(params={ "customerType", "customerId", "serviceId", "validFrom", "expiry", "serviceLicense" })
    public static class Create extends SubscriptionServiceRequest
    {
        protected String customerType;
        protected String customerId;
        protected String subscriptionServiceId;
        protected Long validFrom;
        protected Long expiry;
        protected ServiceLicense serviceLicense;
        protected String serviceLicenseString;
        
        // The serviceId name exposes subscriptionServiceId under a shorter parameter name.
        @ServiceParam(name="serviceId", required=ServiceParam.Required.ALWAYS, 
            allowEmpty=false, validationError = 8004)
        public String getSubscriptionServiceId()
        {
            return subscriptionServiceId;
        }

        public void setSubscriptionServiceId(String subscriptionServiceId)
        {
            this.subscriptionServiceId = subscriptionServiceId;
        }   
        
        // validFrom and expiry are optional here, but both report error 1002 when their checks
        // fail.
        @ServiceParam(validationError=1002)
        public Long getValidFrom()
        {
            return this.validFrom;
        }

        public void setValidFrom(Long validFrom)
        {
            this.validFrom = validFrom;
        }
        
        @ServiceParam(validationError=1002)
        public Long getExpiry()
        {
            return this.expiry;
        }

        public void setExpiry(Long expiry)
        {
            this.expiry = expiry;
        }
        
        @ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false,
            validationError=8002)
        public String getCustomerId()
        {
            return this.customerId;
        }

        public void setCustomerId(String customerId)
        {
            this.customerId = customerId;
        }
        
        @ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false,
            validationError=8001)
        public String getCustomerType()
        {
            return this.customerType;
        }

        public void setCustomerType(String customerType)
        {
            this.customerType = customerType;
        }
        
        // Unlike customerType and customerId, the license is not marked required; it is sent as
        // JSON text.
        @ServiceParam(name = "serviceLicense", allowEmpty = false,
                validationError = 8015)
        public String getServiceLicenseString() { return serviceLicenseString; }

        // Sets only the string; the parsed serviceLicense object is left as it was.
        public void setServiceLicenseString(String serviceLicenseString) { this.serviceLicenseString = serviceLicenseString; }


        public ServiceLicense getServiceLicense() { return serviceLicense; }
        
        // Serializing here keeps serviceLicenseString in step with the object, since only the
        // string is sent as a parameter.
        public void setServiceLicense(ServiceLicense serviceLicense)
        {
            this.serviceLicense = serviceLicense;
            this.serviceLicenseString = JsonUtil.toJsonString(serviceLicense);
        }
        
        // Parses into the object and keeps the caller's text as the parameter value.
        public void setServiceLicense(String serviceLicenseString)
        {
            this.serviceLicense = JsonUtil.forJsonString(serviceLicenseString, ServiceLicense.class);
            this.serviceLicenseString = serviceLicenseString;
        }        
    }
    
    @RequestType(RequestType.ServiceRequestType.UPDATE)
    @Authentication(params={ "customerType", "subscriptionId", "status", "validFrom", "expiry", "serviceLicense" })
    public static class Update extends SubscriptionServiceRequest
    {
        // Named type but read and written through get/setCustomerType, so the parameter name is
        // customerType.
        protected String type;
        protected String subscriptionId;
        protected Long validFrom;
        protected Long expiry;
        protected String status;
        protected ServiceLicense serviceLicense;
        protected String serviceLicenseString;
        
        // Status is optional, but a given value is checked against ACTIVE, SUSPENDED or TERMINATED
        // and fails with 4002.
        @ServiceParam(allowEmpty = false, 
            includes = { 
                "ACTIVE",
                "SUSPENDED",
                "TERMINATED",
            },
            validationError = 4002)
        public String getStatus()
        {
            return this.status;
        }

        public void setStatus(String status)
        {
            this.status = status;
        }
        
        // Unlike Create, the customer type here is limited to COMPANY or USER.
        @ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false, 
            includes = { "COMPANY", "USER" },
            validationError=8001)
        public String getCustomerType()
        {
            return this.type;
        }

        public void setCustomerType(String type)
        {
            this.type = type;
        }
        
        @ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false,
            validationError=8006)
        public String getSubscriptionId()
        {
            return this.subscriptionId;
        }

        public void setSubscriptionId(String targetId)
        {
            this.subscriptionId = targetId;
        }
        
        // validFrom and expiry carry no validation error code here, unlike Create's 1002.
        @ServiceParam
        public Long getValidFrom()
        {
            return this.validFrom;
        }

        public void setValidFrom(Long validFrom)
        {
            this.validFrom = validFrom;
        }
        
        @ServiceParam
        public Long getExpiry()
        {
            return this.expiry;
        }

        public void setExpiry(Long expiry)
        {
            this.expiry = expiry;
        }

        @ServiceParam(name = "serviceLicense", allowEmpty = false,
                validationError = 8015)
        public String getServiceLicenseString() { return serviceLicenseString; }

        public void setServiceLicenseString(String serviceLicenseString) { this.serviceLicenseString = serviceLicenseString; }


        public ServiceLicense getServiceLicense() { return serviceLicense; }
        
        // Same pairing as in Create: setting the object also rewrites the JSON string that is
        // sent.
        public void setServiceLicense(ServiceLicense serviceLicense)
        {
            this.serviceLicense = serviceLicense;
            this.serviceLicenseString = JsonUtil.toJsonString(serviceLicense);
        }
        
        public void setServiceLicense(String serviceLicenseString)
        {
            this.serviceLicense = JsonUtil.forJsonString(serviceLicenseString, ServiceLicense.class);
            this.serviceLicenseString = serviceLicenseString;
        }        
    }
}
