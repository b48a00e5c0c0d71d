/*
 * Holds string filter values for an event query on top of the paging fields inherited from
 * ListCriteria. Each field is a plain String with a getter and a setter, and none of them is
 * validated or converted.
 */
package com.belvivik.cmpcommon.ws.criteria;

import com.belvivik.common.ws.criteria.ListCriteria;

public class CmpEventCriteria extends ListCriteria {

    private String eventType;
    /**
     * The time is kept as an unparsed String, so its format is whatever the caller and the query
     * that reads it agree on.
     */
    private String eventTime;
    private String cmpUser;
    private String requestId;
    private String ipAddr;
    private String clientIp;

    public String getEventType() {

        return eventType;
    }

    public void setEventType(String eventType) {

        this.eventType = eventType;
    }

    public String getEventTime() {

        return eventTime;
    }

    public void setEventTime(String eventTime) {

        this.eventTime = eventTime;
    }

    public String getCmpUser() {

        return cmpUser;
    }

    public void setCmpUser(String cmpUser) {

        this.cmpUser = cmpUser;
    }

    public String getRequestId() {

        return requestId;
    }

    public void setRequestId(String requestId) {

        this.requestId = requestId;
    }

    public String getIpAddr() {

        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {

        this.ipAddr = ipAddr;
    }

    public String getClientIp() {

        return clientIp;
    }

    public void setClientIp(String clientIp) {

        this.clientIp = clientIp;
    }
}
