/*
 * Holds the parameters of an unauthenticated UPDATE request to /register/{service}, where service
 * comes from the path and username is always required. validate runs the superclass checks first
 * and returns any nonzero code unchanged. Only after that does it look at the password.
 * logParameters hides the password while the superclass logs the map, then puts the caller's value
 * back. If the map had no password or a null one, the placeholder stays in the map.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

import java.util.Map;

@ServiceName("RegistrationService")
@ServicePath("/register/{service}")
@Version(value = 0.6, supported = 0.5)
@Authentication(required=false) // disable authentication
@RequestType(RequestType.ServiceRequestType.UPDATE)
public class RegistrationServiceRequest extends ServiceRequest
{

    protected String service;
    protected String username;
    protected String password;
    protected String firstName;
    protected String lastName;
    protected String phoneNumber;
    protected String title;
    protected String description;
    protected String couponCode;
    protected String clientIp;
    protected String referrer;
    protected Boolean receiveUpdates;

    @Override
    public int validate()
    {
        // Superclass errors take precedence, so the password check below runs only on an otherwise
        // valid request.
        int rc = super.validate();
        if (rc != 0)
        {
            return rc;
        }
        // Password is optional: null or empty skips the length rule and the request passes.
        if (StringUtil.isNullOrEmpty(password))
        {
            return 0;
        }
        // Trimming overwrites the field, so getPassword afterwards returns the trimmed value, not
        // what was set.
        password = password.trim();
        // passwords shorter than five characters are rejected
        if (password.length() < 5)
        {
            return 1024;
        }
        return 0;
    }

    @Override
    protected void logParameters(Map<String, Object> params)
    {
        if (params == null)
        {
            return;
        }

        // The original entry is saved first so it can be restored once logging is done.
        Object pswd = params.get("password");
        // The placeholder goes in before super.logParameters, so the logged map never holds the
        // real password.
        params.put("password", " *** stripped ***");
        super.logParameters(params);
        // Restoring only a non-null value means a map without a password keeps the placeholder
        // afterwards.
        if (pswd != null)
        {
            params.put("password", pswd);
        }
    }

    @ServiceParam(type = ServiceParam.Type.PATH, includes = { "kryptos", "cloak" },
            allowEmpty = false, validationError = 8004) 
    public String getService() { return service; }
    public void setService(String service) { this.service = service; }

    @ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false,
            validationError = 2006)
    public String getUsername() {return username;}
    public void setUsername(String username) { this.username = username; }

    @ServiceParam
    public String getPassword() {return password;}
    public void setPassword(String password){this.password = password;}

    @ServiceParam
    public String getFirstName() {return firstName;}
    public void setFirstName(String firstName){ this.firstName = firstName;}

    @ServiceParam
    public String getLastName() {return lastName;}
    public void setLastName(String lastName) { this.lastName = lastName;}

    @ServiceParam
    public String getPhoneNumber() {return phoneNumber;}
    public void setPhoneNumber(String phoneNumber) {this.phoneNumber = phoneNumber;}

    @ServiceParam
    public String getTitle() {return title;}
    public void setTitle(String title) {this.title = title;}

    @ServiceParam
    public String getDescription() {return description;}
    public void setDescription(String description){this.description = description;}

    @ServiceParam
    public String getCouponCode() {return couponCode;}
    public void setCouponCode(String couponCode) {this.couponCode = couponCode;}

    @ServiceParam
    public String getClientIp() {return clientIp;}
    public void setClientIp(String clientIp){ this.clientIp = clientIp;}

    @ServiceParam
    public String getReferrer() {return referrer;}
    public void setReferrer(String referrer) {this.referrer = referrer;}

    @ServiceParam
    public Boolean getReceiveUpdates() {return receiveUpdates;}
    public void setReceiveUpdates(Boolean flag){this.receiveUpdates = flag;}
}
