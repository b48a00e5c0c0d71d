/*
 * Defines keyword service requests whose operation name fills the {op} segment of the service
 * path. The base class holds op and exposes it as parameter op; Read sets it to read in its
 * constructor and sends the keyword list and gid with the POST method. The keyword list is kept
 * both as a KeywordList and as JSON text, and the overloaded setters keep the two consistent.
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
import com.belvivik.vaultcommon.data.KeywordList;

/**
 * Requests of the keyword service; the operation is taken from the path.
 * {@link ServiceParam Parameters} of {@code Read} - {@code kw, gid}.
 * */
@ServiceName("KeywordService")
@ServicePath("/kw/{op}")
@Authentication(required = true, params = "op")
@Version(0.1)
public class KeywordServiceRequest extends ServiceRequest {

    /**
     * Protected so each subclass fixes its operation; the base class has no setter.
     */
    protected String op;

    @ServiceParam(name = "op")
    public String getOperator() {
        return op;
    }

    @RequestType(value = RequestType.ServiceRequestType.READ, method = RequestType.HttpMethod.POST)
    @Authentication(params = { "kw", "gid" })
    public static class Read extends KeywordServiceRequest {

        protected KeywordList keywordList;
        protected String keywordListStr;
        protected String gid;

        public Read() {
            op = "read";
        }

        @ServiceParam(name = "kw")
        public String getKeywordListString() {
            return keywordListStr;
        }

        public KeywordList getKeywordList() {
            return keywordList;
        }

        // The text is kept only when it parses to a list, so input that yields null leaves both
        // fields null.
        public void setKeywordList(String json) {
            keywordList = JsonUtil.forJsonString(json, KeywordList.class);
            keywordListStr = (keywordList == null ? null : json);
        }

        public void setKeywordList(KeywordList keywordList) {
            this.keywordList = keywordList;
            this.keywordListStr = JsonUtil.toJsonString(keywordList);
        }

        // Exposed under the short name gid, with validation code 21012.
        @ServiceParam(name = "gid", validationError = 21012)
        public String getGatewayId() {
            return gid;
        }

        public void setGatewayId(String gid) {
            this.gid = gid;
        }

    }
}
