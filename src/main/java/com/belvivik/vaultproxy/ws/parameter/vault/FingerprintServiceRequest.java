/*
 * Defines the requests of the fingerprint service, whose path embeds the item id: Read needs only
 * that id, while Update also carries a fingerprint list. The list is held both as a
 * FingerprintList and as JSON text, and the setters keep the two consistent, with the text exposed
 * as the required, non-empty parameter fp. Both subclasses inherit itemId and its path-parameter
 * rule from the base class.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;
import com.belvivik.vaultcommon.data.FingerprintList;

@ServiceName("FingerprintService")
@ServicePath("/fp/{itemId}")
@Authentication(required = true, params = "itemId")
@Version(0.1)
public class FingerprintServiceRequest extends ServiceRequest {

    private String itemId;

    /**
     * Type PATH marks itemId as coming from the {itemId} segment of the service path, with
     * validation code 2003.
     */
    @ServiceParam(type = ServiceParam.Type.PATH, validationError = 2003)
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @RequestType(RequestType.ServiceRequestType.READ)
    public static class Read extends FingerprintServiceRequest {
    }

    @RequestType(RequestType.ServiceRequestType.UPDATE)
    @Authentication(params = "fp")
    public static class Update extends FingerprintServiceRequest {
        private String fpListStr;
        private FingerprintList fpList;

        public FingerprintList getFpList() {
            return fpList;
        }

        @ServiceParam(name = "fp", required = ServiceParam.Required.ALWAYS, allowEmpty = false)
        public String getFpListString() {
            return fpListStr;
        }

        public void setFpList(FingerprintList fpList) {
            this.fpList = fpList;
            this.fpListStr = JsonUtil.toJsonString(fpList);
        }

        /**
         * Parses first and keeps the text only when parsing gives a list, so input that yields
         * null leaves both fields null and the fp getter returns null.
         */
        public void setFpList(String json) {
            fpList = JsonUtil.forJsonString(json, FingerprintList.class);
            fpListStr = (fpList == null ? null : json);
        }
    }
}
