/*
 * Root key result shapes, one nested subclass per operation. Create returns two certificates, and
 * Query returns a total plus lists of company certificate info, certificates and issuers. Update
 * adds nothing, and Recover returns a list of statuses and a list of certificates.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.security.Certificate;
import com.belvivik.coreproxy.ws.data.CompanyCertificateInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.LinkedList;
import java.util.List;

public class RootKeyServiceResult extends ServiceResult
{
    public static class Create extends RootKeyServiceResult
    {
        public Certificate cert;
        public Certificate pubcert;
    }
    
    public static class Query extends RootKeyServiceResult
    {
        public Long total;
        
        public List<CompanyCertificateInfo> info;
        
        public List<Certificate> certificates;
        
        public List<UserInfo> issuers;
    }
    
    public static class Update extends RootKeyServiceResult
    {
        
    }
    
    public static class Recover extends RootKeyServiceResult
    {
        /**
         * Both Recover lists start empty rather than null, so code filling the result can add
         * entries without creating the lists first.
         */
        public List<Integer> statuses = new LinkedList<>();
        
        public List<Certificate> certificates = new LinkedList<>();
    }
}
