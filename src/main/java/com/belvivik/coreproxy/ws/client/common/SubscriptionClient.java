/*
 * Wraps the subscription service calls for company customers: listing the available services,
 * counting and listing subscriptions, creating one and updating one. Each query, create and update
 * request is marked with customer type COMPANY; for queries this is written into the caller's
 * criteria. Requests go through the inherited getResult, and a null or incomplete argument sets
 * status to 100002. list fills each subscription with its service, company, approver and creator,
 * looked up by id in collections returned alongside the subscriptions.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.config.ServiceLicense;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Processor;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.common.ws.criteria.SubscriptionCriteria;
import com.belvivik.coreproxy.ws.data.CompanySubscriptionInfo;
import com.belvivik.coreproxy.ws.data.ServiceInfo;
import com.belvivik.coreproxy.ws.parameter.common.SubscriptionServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.SubscriptionServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SubscriptionClient extends AuthenticatedServiceClient implements Queriable<CompanySubscriptionInfo, SubscriptionCriteria> {
    private static final Logger logger = LogManager.getLogger(SubscriptionClient.class);

    public SubscriptionClient() {
        super();
    }

    public SubscriptionClient(CoreServiceProxyManager proxyManager) {
        super(proxyManager);
    }

    public List<ServiceInfo> getServices() {
        final SubscriptionServiceRequest.ListServices listSvcReq = new SubscriptionServiceRequest.ListServices();
        final SubscriptionServiceResult.ListServices listSvcResult =
                getResult(listSvcReq, SubscriptionServiceResult.ListServices.class);
        // On success a missing services list becomes an empty list, so null only ever means the
        // call failed.
        if (listSvcResult != null && listSvcResult.status == 0) {
            if (listSvcResult.services == null) {
                return new LinkedList<ServiceInfo>();
            }
            return listSvcResult.services;
        } else {
            return null;
        }
    }

    @Override
    public Long getCount(SubscriptionCriteria criteria) {
        if (criteria == null) {
            logger.warn("Criteria cannot be null");
            status = 100002;
            return null;
        }

        // Offset and limit are zeroed so that only the total is read, then restored after the
        // call.
        Integer originalOffset = criteria.getOffset();
        Integer originalLimit = criteria.getLimit();

        criteria.setOffset(0);
        criteria.setLimit(0);

        SubscriptionServiceRequest.Query queryReq = new SubscriptionServiceRequest.Query();
        queryReq.setCriteria(criteria);
        // The customer type is set before the request is sent and is not restored, so the caller's
        // criteria keep COMPANY afterwards.
        criteria.setCustomerType("COMPANY");
        final SubscriptionServiceResult.Query queryResult = getResult(queryReq, SubscriptionServiceResult.Query.class);

        criteria.setOffset(originalOffset);
        criteria.setLimit(originalLimit);

        // A missing result or a non-zero status gives null instead of a count.
        if (queryResult != null && queryResult.status == 0) {
            return queryResult.total;
        } else {
            return null;
        }

    }

    @Override
    public List<CompanySubscriptionInfo> list(SubscriptionCriteria criteria) {
        SubscriptionServiceRequest.Query queryReq = new SubscriptionServiceRequest.Query();
        queryReq.setCriteria(criteria);
        criteria.setCustomerType("COMPANY");
        final SubscriptionServiceResult.Query queryResult = getResult(queryReq, SubscriptionServiceResult.Query.class);

        // Here success is judged only by whether companySubscriptions is present; the result
        // status is not checked.
        if (queryResult != null && queryResult.companySubscriptions != null) {
            ListUtil.process(queryResult.companySubscriptions, new Processor<CompanySubscriptionInfo>() {
                @Override
                public void process(CompanySubscriptionInfo entity) {
                    if (entity != null) {
                        // Each reference is looked up by the subscription's own id field. Approver
                        // and creator both come from the same users collection.
                        entity.setServiceInfo(queryResult.services.get(entity.getServiceId()));
                        entity.setCompany(queryResult.companies.get(entity.getCompanyId()));
                        entity.setApprover(queryResult.users.get(entity.getApproverId()));
                        entity.setCreator(queryResult.users.get(entity.getCreatorId()));
                    }
                }
            });
            return queryResult.companySubscriptions;
        }
        return null;
    }

    /**
     * A null subscription sends nothing, sets status 100002 and returns null.
     */
    public String subscribe(CompanySubscriptionInfo subscriptionInfo) {
        if (subscriptionInfo == null) {
            status = 100002;
            return null;
        }

        String companyId = subscriptionInfo.getCompanyId();
        String serviceUuid = subscriptionInfo.getServiceId();
        Date validFrom = subscriptionInfo.getValidFrom();
        Date expiry = subscriptionInfo.getExpiry();
        ServiceLicense license = subscriptionInfo.getServiceLicense();

        SubscriptionServiceRequest.Create createReq = new SubscriptionServiceRequest.Create();
        createReq.setCustomerType("COMPANY");
        createReq.setCustomerId(companyId);
        createReq.setSubscriptionServiceId(serviceUuid);
        // The dates are sent as epoch milliseconds and only when set, so a null date leaves that
        // request field unset.
        if (validFrom != null) {
            createReq.setValidFrom(validFrom.getTime());
        }
        if (expiry != null) {
            createReq.setExpiry(expiry.getTime());
        }
        createReq.setServiceLicense(license);

        final SubscriptionServiceResult.Create createResult =
                getResult(createReq, SubscriptionServiceResult.Create.class);
        // Any non-null result counts as success here. The new id and the server-assigned status
        // are written back into subscriptionInfo, and the id is returned.
        if (createResult != null) {
            subscriptionInfo.setStatus(createResult.subscriptionStatus);
            subscriptionInfo.setId(createResult.id);
            return createResult.id;
        } else {
            return null;
        }
    }

    public boolean update(CompanySubscriptionInfo subscriptionInfo) {
        // A null argument gives status 100002 and false; otherwise the object's id, status, dates
        // and license are passed to the field-wise update.
        if (subscriptionInfo == null) {
            status = 100002;
            return false;
        } else {
            return update(
                    subscriptionInfo.getId(),
                    subscriptionInfo.getStatus(),
                    subscriptionInfo.getValidFrom(),
                    subscriptionInfo.getExpiry(),
                    subscriptionInfo.getServiceLicense());
        }
    }

    public boolean update(String id, String status, Date validFrom, Date expiry, ServiceLicense serviceLicense) {
        // The parameter named status hides the inherited field, which is why the rejected branch
        // writes this.status. Both a non-empty id and a non-null status are required.
        if (!StringUtil.isNullOrEmpty(id) && status != null) {
            SubscriptionServiceRequest.Update updateReq = new SubscriptionServiceRequest.Update();
            updateReq.setCustomerType("COMPANY");
            updateReq.setStatus(status);
            updateReq.setSubscriptionId(id);
            updateReq.setServiceLicense(serviceLicense);
            if (validFrom != null) {
                updateReq.setValidFrom(validFrom.getTime());
            }
            if (expiry != null) {
                updateReq.setExpiry(expiry.getTime());
            }

            final SubscriptionServiceResult.Update result =
                    getResult(updateReq, SubscriptionServiceResult.Update.class);
            if (result == null) {
                return false;
            }
            // Status 10000 copies the request's validator errors into validatorErrors before false
            // is returned, so callers can read them after the failure.
            if (result.status == 10000) {
                validatorErrors = updateReq.getValidatorErrors();
            }
            if (result.status != 0) {
                return false;
            }
            return true;
        } else {
            this.status = 100002;
            return false;
        }
    }
}
