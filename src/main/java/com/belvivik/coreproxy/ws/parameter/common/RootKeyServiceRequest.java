/*
 * Defines the parameters of the root key service as a base request class with one nested request
 * class per operation: Create takes a company id and two certificates, Query takes search
 * criteria, Update takes a certificate id and a key action, and Recover takes a root and a user
 * certificate id. Class annotations give each operation its request type, path, sub-service id and
 * the parameters used for authentication. Getter annotations name the parameters and set their
 * required or non-empty checks and validation error codes. Create and Query hold each structured
 * value twice, as an object and as its JSON string, and each setter recomputes the other form.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.RootKeyCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ServiceName("RootKeyService")
@ServicePath("/rootkey")
@Authentication(required=true)
@Version(value=0.7)
public class RootKeyServiceRequest extends ServiceRequest
{
    /**
     * Shared by the nested classes to warn about certificate strings that do not parse.
     */
    private static final Logger logger = LogManager.getLogger(RootKeyServiceRequest.class);
    
    public enum KeyAction
    {
        SUSPEND,
        ACTIVATE,
        REVOKE
        ;
        
        @Override
        @JsonValue
        public String toString()
        {
            return this.name();
        }
    }
    
    @Authentication(params={ "companyId", "cert", "pubcert" })
    @RequestType(RequestType.ServiceRequestType.CREATE)
    public static class Create extends RootKeyServiceRequest
    {
        private String companyId;
        
        private Certificate cert = null;
        private String certString = null;
        
        private Certificate pubcert = null;
        private String pubcertString = null;
        
        // Shortens the "cert" entry to its first 20 characters plus a marker for the superclass
        // logging, then puts the full value back so the map is unchanged after logging. A
        // 500-character certificate is logged as 20 characters followed by " ... stripped". The
        // value is cast to String, so any other type throws ClassCastException.
        @Override
        protected void logParameters(Map<String, Object> params)
        {
            if (params == null)
            {
                return;
            }
            Object cert = params.get("cert");
            if (cert != null)
            {
                String certValue = (String)cert;
                params.put("cert", certValue.substring(0, Math.min(20, certValue.length())) + " ... stripped");
            }
            super.logParameters(params);
            // The original is put back only if it was present, so a missing key stays missing.
            if (cert != null)
            {
                params.put("cert", cert);
            }
        }
        
        @ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false,
                validationError = 2009)
        public String getCompanyId() {
            return companyId;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public Certificate getCertificate()
        {
            return cert;
        }
        
        // Recomputes the JSON form, because the "cert" parameter and its check are read from
        // getCertificateString, not from this object.
        public void setCertificate(Certificate cert)
        {
            this.cert = cert;
            this.certString = JsonUtil.toJsonString(cert);
        }
        
        @ServiceParam(name = "cert",
                allowEmpty = false,
                validationError = 4031)
        public String getCertificateString() { return certString; }
        
        // Parses the string into a Certificate. If parsing gives null for non-empty text, the
        // string is also cleared, so the non-empty check on "cert" fails with 4031 instead of
        // accepting text that does not parse. Null or empty input logs no warning.
        public void setCertificate(String certString)
        {
            this.certString = certString;
            this.cert = JsonUtil.forJsonString(certString, Certificate.class);
            if (this.cert == null && !StringUtil.isNullOrEmpty(certString))
            {
                // Only the first 20 characters go to the log, matching how logParameters shortens
                // the value.
                logger.warn("Invalid certificate: {}", certString.substring(0, Math.min(20, certString.length())) + " ... stripped");
                this.certString = null;
            }
        }
        
        public Certificate getPublicCertificate()
        {
            return pubcert;
        }
        
        public void setPublicCertificate(Certificate pubcert)
        {
            this.pubcert = pubcert;
            this.pubcertString = JsonUtil.toJsonString(pubcert);
        }
        
        @ServiceParam(name = "pubcert", allowEmpty = false,
                validationError = 4031)
        public String getPublicCertificateString() { return pubcertString; }
        
        // Works like setCertificate(String): an unparsable string is dropped so the "pubcert"
        // check fails with 4031. Here the warning logs the whole string.
        public void setPublicCertificate(String pubcertString)
        {
            this.pubcertString = pubcertString;
            this.pubcert = JsonUtil.forJsonString(pubcertString, Certificate.class);
            if (this.pubcert == null && !StringUtil.isNullOrEmpty(pubcertString))
            {
                logger.warn("Invalid public certificate: {}", pubcertString);
                this.pubcertString = null;
            }
        }
    }
    
    @RequestType(RequestType.ServiceRequestType.READ)
    @Authentication(params="criteria")
    public static class Query extends RootKeyServiceRequest
    {
        protected RootKeyCriteria criteria;
        protected String criteriaString; 
        
        public RootKeyCriteria getCriteria()
        {
            return criteria;
        }   
        
        public void setCriteria(RootKeyCriteria criteria)
        {
            this.criteria = criteria;
            this.criteriaString = JsonUtil.toJsonString(criteria);
        }

        /**
         * Unlike the certificate setters, this keeps the string even when parsing fails. The
         * non-empty "criteria" check can therefore pass while getCriteria returns whatever the
         * parse produced.
         */
        public void setCriteria(String criteriaString)
        {
            this.criteriaString = criteriaString;
            this.criteria = JsonUtil.forJsonString(criteriaString, RootKeyCriteria.class);
        }
        
        @ServiceParam(name="criteria", required=ServiceParam.Required.ALWAYS, allowEmpty=false, 
            validationError = 1005)
        public String getCriteriaString()
        {
            return criteriaString;
        }
    }
    
    
    /**
     * Reaches the /root sub-path and applies a KeyAction to the certificate named by certId. Both
     * values are required and used for authentication.
     */
    @RequestType(RequestType.ServiceRequestType.UPDATE)
    @ServicePath("/root")
    @SubServiceId("ROOT")
    @Authentication(params={ "certId", "action" })
    public static class Update extends RootKeyServiceRequest
    {
        private String certId;
        private KeyAction action;
        
        @ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false, 
                validationError = 4004)
        public String getCertId() {
            return certId;
        }

        public void setCertId(String certId) {
            this.certId = certId;
        }
        
        @ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false, 
                validationError = 4028)
        public KeyAction getAction()
        {
            return action;
        }
        
        public void setAction(KeyAction action)
        {
            this.action = action;
        }
        
        // Maps a name such as "SUSPEND" to its constant through StringUtil.getEnum, so callers can
        // pass the action as text.
        public void setAction(String actionName)
        {
        	this.action = StringUtil.getEnum(KeyAction.class, actionName);
        }
    }
    
    /**
     * Names a root certificate and a user certificate. Both ids are required and report the same
     * error, 4004, also used by Update's certId, so the code alone does not show which id was
     * missing.
     */
    @RequestType(RequestType.ServiceRequestType.UPDATE)
    @ServicePath("/recover")
    @SubServiceId("RECOVER")
    @Authentication(params={ "rootCertId", "userCertId" })
    public static class Recover extends RootKeyServiceRequest
    {
        private String rootCertId;
        private String userCertId;
        
        @ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false, 
                validationError = 4004)
        public String getRootCertId() {
            return rootCertId;
        }

        public void setRootCertId(String certId) {
            this.rootCertId = certId;
        }
        
        @ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false, 
                validationError = 4004)
        public String getUserCertId() {
            return userCertId;
        }

        public void setUserCertId(String certId) {
            this.userCertId = certId;
        }
    }
}
