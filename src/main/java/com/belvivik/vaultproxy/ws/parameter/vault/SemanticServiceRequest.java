/*
 * Request parameters for the semantic service, sent to the path /sf/{op} where op comes from
 * getOperator. Each operation is a nested subclass whose constructor fixes op; Read posts with
 * both sf and gid required. Read keeps the semantic list both as an object and as a JSON string,
 * and its two setters keep these in step, since the sf parameter is read from the string getter.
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
import com.belvivik.vaultcommon.data.SemanticList;

//@formatter:off
@ServiceName("SemanticService")
@ServicePath("/sf/{op}")
@Authentication(required = true, params = "op")
@Version(0.1)
public class SemanticServiceRequest extends ServiceRequest {

    /**
     * Fills the {op} path segment; subclasses set it in their constructor, as Read sets "read".
     */
    protected String op;

    @ServiceParam(name = "op", type = ServiceParam.Type.PATH)
    public String getOperator() {
        return op;
    }


    @RequestType(value = RequestType.ServiceRequestType.READ, method = RequestType.HttpMethod.POST)
    @Authentication(params = {"sf", "gid"})
    public static class Read extends SemanticServiceRequest {
        public Read(){
            this.op = "read";
        }
        private SemanticList semanticList;
        private String semanticListStr;
        public SemanticList getSemanticList() {
            return semanticList;
        }

        // The sf parameter comes from this string, not from the parsed SemanticList.
        @ServiceParam(name = "sf", required = ServiceParam.Required.ALWAYS, validationError = 3006)
        public String getSemanticListString() {
            return semanticListStr ;
        }

        public void setSemanticList(String vl) {
            this.semanticList = JsonUtil.forJsonString(vl, SemanticList.class);

            // If parsing yields null, the string is dropped as well, so sf then reads as absent
            // rather than carrying text that did not parse.
            this.semanticListStr = (this.semanticList == null) ? null : vl;
        }

        public void setSemanticList(SemanticList vl) {
            this.semanticList = vl;
            // The object setter serializes the list so that getSemanticListString still has a
            // value to send as sf.
            this.semanticListStr = JsonUtil.toJsonString(vl);
        }

        private String gid;
        /**
         * The identity of the gateway that sends the request.
         */
        @ServiceParam(name = "gid", required = ServiceParam.Required.ALWAYS, validationError = 21012)
        public String getGatewayId() {
            return this.gid;
        }

        public void setGatewayId(String gid) {
            this.gid = gid;
        }
    }

}
