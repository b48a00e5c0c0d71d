/*
 * Request parameters for a DLP circle service addressed as /dlpc/{cid}/{op}. Each subclass
 * constructor assigns the protected op field directly; the base class exposes a getter for it but
 * no setter. Read and Update also carry a fingerprint list, held both as an object and as the JSON
 * string exposed under "fp". Create and Delete carry only the circle ID and the operation.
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

@ServiceName("DlpCircleService")
@ServicePath("/dlpc/{cid}/{op}")
@Authentication(required = true, params = {"cid", "op"})
@Version(0.1)

public class DlpCircleServiceRequest extends ServiceRequest {

    //circle ID
    protected String cid;

    // Indicate the operations performed
    protected String op;

    // Exposed under the name "cid"; no parameter type is given, so the annotation's default type
    // applies.
    @ServiceParam(name = "cid", validationError = 2008)
    public String getCircleId() {
        return this.cid;
    }

    public void setCircleId(String cid) {
        this.cid = cid;
    }

    @ServiceParam(name = "op")
    public String getOperator() {
        return op;
    }

    @RequestType(value = RequestType.ServiceRequestType.READ, method = RequestType.HttpMethod.POST)
    @Authentication(params = {"fp"})
    public static class Read extends DlpCircleServiceRequest {

        // Kept in step with fpListStr by both setFpList overloads.
        private FingerprintList fpList;
        private String fpListStr;

        public Read() {
            op = "read";
        }

        public FingerprintList getFpList() {
            return this.fpList;
        }

        @ServiceParam(name = "fp", required = ServiceParam.Required.ALWAYS, validationError = 3006)
        public String getFpListString() {
            return this.fpListStr;
        }

        public void setFpList(FingerprintList fpList) {
            this.fpList = fpList;
            // Serialized so the "fp" value matches the list last set through this overload.
            this.fpListStr = JsonUtil.toJsonString(fpList);
        }

        public void setFpList(String fpListStr) {
            this.fpList = JsonUtil.forJsonString(fpListStr, FingerprintList.class);
            // A null parse result also clears the string, so after this call both fields are null
            // or both are set.
            this.fpListStr = this.fpList == null ? null : fpListStr;
        }
    }

    @RequestType(value = RequestType.ServiceRequestType.UPDATE, method = RequestType.HttpMethod.POST)
    public static class Update extends Read {

        public Update() {
            // Read's constructor runs first and sets "read"; this overwrites it, so an Update
            // reports "update" yet keeps Read's fingerprint fields.
            op = "update";
        }
    }

    @RequestType(value = RequestType.ServiceRequestType.CREATE, method = RequestType.HttpMethod.POST)
    public static class Create extends DlpCircleServiceRequest {

        public Create() {
            op = "create";
        }
    }

    @RequestType(value = RequestType.ServiceRequestType.DELETE, method = RequestType.HttpMethod.POST)
    public static class Delete extends DlpCircleServiceRequest {

        public Delete() {
            op = "delete";
        }
    }
}
