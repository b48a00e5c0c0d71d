/*
 * Request parameters for a DLP service addressed as /dlp/{op}. The base class carries the user,
 * the gateway ID and a list of fingerprint lists, all declared required, and both subclasses
 * inherit them. Read adds keyword lists, semantic feature lists and a tid list, while Update adds
 * nothing beyond its operation. Every list is stored twice, as typed objects and as a JSON string,
 * and only the string is exposed as a parameter. Object setters serialize with JsonUtil, and
 * string setters parse using a Jackson TypeReference so the generic element type survives erasure.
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
import com.belvivik.vaultcommon.data.KeywordList;
import com.belvivik.vaultcommon.data.SemanticList;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

@ServiceName("DlpService")
@ServicePath("/dlp/{op}")
@Authentication(required = true, params = {"op", "user", "gid", "fp"})
@Version(0.1)

public class DlpServiceRequest extends ServiceRequest {

    private String user;
    private String gid;
    private List<FingerprintList> listOfFpList;
    // The string form of listOfFpList, exposed as the required "fp" parameter and kept in step by
    // both setListOfFpList overloads.
    protected String listOfFpListStr;

    // Indicate the operations performed
    protected String op;

    @ServiceParam(name = "op")
    public String getOperator() {
        return op;
    }

    @ServiceParam(required = ServiceParam.Required.ALWAYS, validationError = 2005)
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @ServiceParam(name = "gid", required = ServiceParam.Required.ALWAYS, validationError = 21012)
    public String getGatewayId() {
        return gid;
    }

    public void setGatewayId(String gid) {
        this.gid = gid;
    }

    public List<FingerprintList> getListOfFpList() {
        return listOfFpList;
    }

    @ServiceParam(name = "fp", required = ServiceParam.Required.ALWAYS)
    public String getListOfFpListString() {
        return listOfFpListStr;
    }

    public void setListOfFpList(List<FingerprintList> listOfFpList) {
        this.listOfFpList = listOfFpList;
        // Serializes the new list so the "fp" string matches it.
        listOfFpListStr = JsonUtil.toJsonString(listOfFpList);
    }

    public void setListOfFpList(String listOfFpListStr) {
        // The anonymous TypeReference subclass records List<FingerprintList>, giving the parser
        // the element type, which a plain List class literal cannot express.
        listOfFpList = JsonUtil.forJsonString(listOfFpListStr, new TypeReference<List<FingerprintList>>() {
        });
        // If parsing yields null, the stored string is cleared too, so after this call both fields
        // are null or both are set.
        this.listOfFpListStr = listOfFpList == null ? null : listOfFpListStr;
    }

    // Adds "kw", "sf" and "tid" to the authentication parameters, beyond the class-level "op",
    // "user", "gid" and "fp".
    @RequestType(value = RequestType.ServiceRequestType.READ, method = RequestType.HttpMethod.POST)
    @Authentication(params = {"kw", "sf", "tid"})
    public static class Read extends DlpServiceRequest {

        // Each string field pairs with the typed list of the same kind below; the setters for a
        // pair always write both fields.
        protected String kwListsStr;
        protected String sfListsStr;
        protected String tidListStr;

        private List<KeywordList> kwLists;
        private List<SemanticList> sfLists;
        private List<String> tidList;

        public Read() {
            op = "read";
        }

        public List<KeywordList> getKeywordLists() {
            return kwLists;
        }

        // Required and not allowed empty, like "sf" and "tid", whereas the inherited "fp" sets no
        // allowEmpty.
        @ServiceParam(name = "kw", required = ServiceParam.Required.ALWAYS, allowEmpty = false)
        public String getKeywordListsString() {
            return kwListsStr;
        }

        public void setKeywordLists(List<KeywordList> kwLists) {
            this.kwLists = kwLists;
            kwListsStr = JsonUtil.toJsonString(kwLists);
        }

        public void setKeywordLists(String kwListsStr) {
            kwLists = JsonUtil.forJsonString(kwListsStr, new TypeReference<List<KeywordList>>() {
            });
            // A string that parses to, say, a two-element list is kept verbatim; one that parses
            // to null leaves both fields null.
            this.kwListsStr = kwLists == null ? null : kwListsStr;
        }

        public List<SemanticList> getSemanticFeatureLists() {
            return sfLists;
        }

        @ServiceParam(name = "sf", required = ServiceParam.Required.ALWAYS, allowEmpty = false)
        public String getSemanticFeatureListsString() {
            return sfListsStr;
        }

        public void setSemanticFeatureLists(List<SemanticList> sfLists) {
            this.sfLists = sfLists;
            sfListsStr = JsonUtil.toJsonString(sfLists);
        }

        // The parameter is named features, but this overload works like the other string setters:
        // it parses, then keeps the text only if parsing gave a list.
        public void setSemanticFeatureLists(String features) {
            sfLists = JsonUtil.forJsonString(features, new TypeReference<List<SemanticList>>() {
            });
            sfListsStr = sfLists == null ? null : features;
        }

        public List<String> getTidList() {
            return tidList;
        }

        @ServiceParam(name = "tid", required = ServiceParam.Required.ALWAYS, allowEmpty = false)
        public String getTidListString() {
            return tidListStr;
        }

        public void setTidList(List<String> tidList) {
            this.tidList = tidList;
            // Serializes the tid strings so getTidListString returns the JSON of exactly this
            // list.
            tidListStr = JsonUtil.toJsonString(tidList);
        }

        public void setTidList(String tidListStr) {
            tidList = JsonUtil.forJsonString(tidListStr, new TypeReference<List<String>>() {
            });
            this.tidListStr = tidList == null ? null : tidListStr;
        }

    }

    @RequestType(value = RequestType.ServiceRequestType.UPDATE, method = RequestType.HttpMethod.POST)
    public static class Update extends DlpServiceRequest {

        public Update() {
            // Sets only the operation; the user, gateway and fingerprint parameters come from the
            // base class setters.
            op = "update";
        }
    }

}
