/*
 * Request parameters for a bloom filter service addressed as /bf/{bfId}/{operator}. Each nested
 * subclass fixes the operator in its constructor, so the request type alone picks the operation.
 * Read and Update also carry a fingerprint list, kept both as an object and as its JSON string,
 * and only the string is exposed as the "fp" parameter.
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

@ServiceName("BloomfilterService")
@ServicePath("/bf/{bfId}/{operator}")
@Authentication(required = true, params = {"bfId", "operator"})
@Version(0.1)

public class BloomfilterServiceRequest extends ServiceRequest {

    // Exposed through getBloomfilterId as the PATH parameter named "bfId", matching the {bfId}
    // segment.
    protected String bfId;

    // Indicate the operations performed
    protected String op;

    @ServiceParam(name = "bfId", type = ServiceParam.Type.PATH, validationError = 21001)
    public String getBloomfilterId() {
        return bfId;
    }

    public void setBloomfilterId(String bfId) {
        this.bfId = bfId;
    }

    @ServiceParam(type = ServiceParam.Type.PATH, validationError = 1005)
    public String getOperator() {
        return op;
    }

    public void setOperator(String op) {
        this.op = op;
    }

    @RequestType(value = RequestType.ServiceRequestType.CREATE, method = RequestType.HttpMethod.POST)
    public static class Create extends BloomfilterServiceRequest {

        public Create() {
            // Sets the operator to "create" and nothing else, so only the filter ID is left to
            // supply.
            setOperator("create");
        }
    }

    @RequestType(value = RequestType.ServiceRequestType.READ, method = RequestType.HttpMethod.POST)
    @Authentication(params = {"fp"})
    public static class Read extends BloomfilterServiceRequest {

        // fpList and fpListStr describe the same list; each setFingerprintList overload writes
        // both fields together.
        private FingerprintList fpList;
        private String fpListStr;

        public Read() {
            setOperator("read");
        }

        public FingerprintList getFingerprintList() {
            return fpList;
        }

        public void setFingerprintList(FingerprintList fpList) {
            this.fpList = fpList;
            // Serializing here keeps the "fp" string in step with the object just set.
            this.fpListStr = JsonUtil.toJsonString(fpList);
        }

        @ServiceParam(name = "fp", required = ServiceParam.Required.ALWAYS, validationError = 3006)
        public String getFingerprintListString() {
            return fpListStr;
        }

        public void setFingerprintList(String fpListStr) {
            this.fpList = JsonUtil.forJsonString(fpListStr, FingerprintList.class);
            // When parsing yields null, the string is cleared as well, so after this call both
            // fields are null or both are set.
            this.fpListStr = this.fpList == null ? null : fpListStr;
        }
    }

    @RequestType(value = RequestType.ServiceRequestType.UPDATE, method = RequestType.HttpMethod.POST)
    public static class Update extends Read {
        public Update() {
            // Read's constructor runs first and sets "read"; this line then overwrites it, so an
            // Update ends with operator "update" while keeping Read's fingerprint fields.
            setOperator("update");
        }
    }

    @RequestType(value = RequestType.ServiceRequestType.DELETE, method = RequestType.HttpMethod.POST)
    public static class Delete extends BloomfilterServiceRequest {
        public Delete() {
            setOperator("delete");
        }
    }
}
