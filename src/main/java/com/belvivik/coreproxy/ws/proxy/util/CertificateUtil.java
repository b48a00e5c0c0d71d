/*
 * Turns user certificate records into Certificate objects and copies certificates, in both cases
 * by going through JSON.
 */
package com.belvivik.coreproxy.ws.proxy.util;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Selector;
import com.belvivik.coreproxy.ws.data.UserCertificateInfo;

import java.util.List;

public class CertificateUtil {

    /**
     * Each record is mapped with getPublicCertificate, which maps a null record to null.
     */
    public static List<Certificate> getPublicCertificates(List<UserCertificateInfo> certs) {
        return ListUtil.select(certs, new Selector<UserCertificateInfo, Certificate>() {
            @Override
            public Certificate select(UserCertificateInfo cert) {
                return getPublicCertificate(cert);
            }
        });
    }

    public static Certificate getPublicCertificate(UserCertificateInfo cert) {
        if (cert == null){
            return null;
        }

        // The public key field holds the certificate in JSON form, which is parsed straight into a
        // Certificate.
        return JsonUtil.forJsonString(cert.getPublicKey(), Certificate.class);
    }

    public static Certificate getCopy(Certificate cert){
        if(cert == null){
            return null;
        }

        // Deep copy made by writing the certificate to JSON and parsing it back.
        return JsonUtil.forJsonString(JsonUtil.toJsonString(cert), Certificate.class);
    }
}
