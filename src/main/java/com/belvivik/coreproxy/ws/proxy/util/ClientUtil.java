/*
 * Pages through a Queriable client in blocks of 100 and gathers every result into one list. On a
 * failure it returns null and stores a status code that callers read through getStatus. The status
 * is kept per instance and is not reset by a later successful call.
 */
package com.belvivik.coreproxy.ws.proxy.util;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.ws.criteria.ListCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.data.EntityInfo;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClientUtil {

    private static final Logger logger = LogManager.getLogger(ClientUtil.class);

    private int status = 0;

    public int getStatus(){
        return status;
    }

    public <E extends EntityInfo,
            C extends ListCriteria,
            Q extends Queriable<E,C>> List<E> listAll(Q client, C criteria) {

        if(client == null || criteria == null){
            logger.warn("Queriable client and criteria cannot be null.");
            this.status = 100002;
            return null;
        }

        int limit = 100;
        criteria.setOffset(0);
        criteria.setLimit(limit);

        List<E> ret = new LinkedList<>();
        List<E> tmp = null;
        // The loop ends once a page holds fewer than 100 items, so a total of exactly 100 costs
        // one extra, empty request.
        do{
            tmp = client.list(criteria);
            if(tmp == null){
                // Pages already gathered are dropped, and the caller gets null.
                this.status = client.getLastStatus();
                logger.warn("Query failed with status: {}", StatusCode.toString(status));
                return null;
            }
            ret.addAll(tmp);
            // The next offset is the count gathered so far, so after a full first page the next
            // request starts at 100.
            criteria.setOffset(ret.size());
        }while(tmp.size() >= limit);

        logger.info("Has {} results", ret.size());

        return ret;
    }
}
