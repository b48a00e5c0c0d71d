/*
 * Reads and writes bill records on a remote service. Each method checks its argument, wraps it in
 * a BillServiceRequest subtype, sends it through the inherited getResult and reads the matching
 * BillServiceResult. Queries return bills with their company, user and items filled in from side
 * lists sent in the same response, and each item then gets its product the same way. Writes report
 * success only when a result comes back with status 0. Invalid arguments are rejected before any
 * request is sent, and most of these methods also set the inherited status field to 100002.
 */
package com.belvivik.vaultproxy.ws.client.common;

import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Predicate;
import com.belvivik.common.util.Processor;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.BillCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.data.CompanyInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.vaultproxy.ws.data.BillInfo;
import com.belvivik.vaultproxy.ws.data.BillItemInfo;
import com.belvivik.vaultproxy.ws.data.ProductInfo;
import com.belvivik.vaultproxy.ws.parameter.common.BillServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.common.BillServiceResult;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BillClient
        extends AuthenticatedServiceClient
        implements Queriable<BillInfo, BillCriteria> {
    
    private static final Logger logger = LogManager.getLogger(BillClient.class);
    
    @Override
    public Long getCount(BillCriteria criteria) {
    
        // A null criteria sends no request; the method returns null and sets status to 100002.
        if (criteria == null) {
            logger.warn("Criteria cannot be null");
            status = 100002;
            return null;
        }
        
        // The caller's paging is saved so the same criteria object can go out with offset and
        // limit 0 and then be handed back as it was. For example, offset 20 and limit 10 are sent
        // as 0 and 0, then restored to 20 and 10.
        Integer offset = criteria.getOffset();
        Integer limit = criteria.getLimit();
        
        criteria.setOffset(0);
        criteria.setLimit(0);
        
        BillServiceRequest.QueryBill request =
                new BillServiceRequest.QueryBill();
        request.setCriteria(criteria);
        
        BillServiceResult.QueryBill result =
                getResult(request, BillServiceResult.QueryBill.class);
        
        // This restore runs whether or not getResult produced a result, and before the total is
        // read.
        criteria.setOffset(offset);
        criteria.setLimit(limit);
        
        // A missing result gives null, not 0, so a failed count is distinct from an empty one.
        return result == null? null : result.total;
    }
    
    @Override
    public List<BillInfo> list(BillCriteria criteria) {
    
        // As in getCount, a null criteria returns null with status 100002 and sends nothing.
        if (criteria == null) {
            logger.warn("Criteria cannot be null");
            status = 100002;
            return null;
        }
        
        BillServiceRequest.QueryBill request = 
                new BillServiceRequest.QueryBill();
        request.setCriteria(criteria);
        
        BillServiceResult.QueryBill r = 
                getResult(request, BillServiceResult.QueryBill.class);
        
        // A missing result or bill list gives null. Each side list below is optional, and a
        // missing one only leaves that link unset on every bill.
        if (r == null || r.bills == null)
            return null;
        
        //Companies, items and users into bills, then products into items
        for (BillInfo info : r.bills) {
            // Each bill takes the first company whose uuid equals its companyId, so any later
            // entry with the same uuid is ignored.
            if (r.companies != null) {
                // The id is copied into a final local so the anonymous predicate can capture it.
                final String companyId = info.getCompanyId();
                info.setCompany(ListUtil.findFirst(r.companies, 
                        new Predicate<CompanyInfo>() {

                    @Override
                    public boolean of(CompanyInfo company) {
                    
                        // Null entries in the side list are skipped rather than compared.
                        return company != null && 
                                company.getUuid().equals(companyId);
                    }
                }));
            }
            
            // Every item whose billId equals this bill's uuid is appended to the bill's existing
            // item list, in response order. For example, items for bills A, B, A attach two items
            // to A and one to B.
            if (r.items != null) {
                final String billId = info.getUuid();
                info.getItems().addAll(ListUtil.findAll(r.items, 
                        new Predicate<BillItemInfo>() {

                    @Override
                    public boolean of(BillItemInfo item) {
                    
                        return item != null && 
                                item.getBillId().equals(billId);
                    }
                }));
            }
            
            // The user is picked like the company: the first user whose uuid equals the bill's
            // userId.
            if (r.users != null) {
                final String userId = info.getUserId();
                info.setUser(ListUtil.findFirst(r.users, 
                        new Predicate<UserInfo>() {

                    @Override
                    public boolean of(UserInfo user) {
                    
                        return user != null && 
                                user.getUuid().equals(userId);
                    }
                }));
            }
        }
        
        // Products are set on the entries of r.items after those items were attached to bills.
        // This step runs only when the response has both items and products.
        if (r.items != null && r.products != null) {
            ListUtil.process(r.items, new Processor<BillItemInfo>() {

                @Override
                public void process(BillItemInfo item) {
                
                    // Captured final so the nested predicate can compare each product against it.
                    final String productCode = item.getProductCode();
                    item.setProduct(ListUtil.findFirst(r.products, 
                            new Predicate<ProductInfo>() {

                        @Override
                        public boolean of(ProductInfo product) {
                        
                            // The item's code is the receiver of equals, so a product with a null
                            // code simply fails to match. The first matching product wins.
                            return product != null && 
                                    productCode.equals(product.getProductCode());
                        }
                    }));
                }
            });
        }
        
        // Returns the result's own bill list, now carrying the links set above.
        return r.bills;
    }
    
    public boolean createBill(BillInfo info) {
        
        // A null bill sends nothing, returns false and sets status to 100002.
        if (info == null) {
            logger.warn("Bill cannot be null.");
            status = 100002;
            return false;
        }
        
        BillServiceRequest.CreateBill request =
                new BillServiceRequest.CreateBill();
        // The bill's own item list goes in the same request as the bill.
        request.setInfo(info);
        request.setItems(info.getItems());
        
        BillServiceResult.CreateBill result = 
                getResult(request, BillServiceResult.CreateBill.class);
        
        // On status 0, the id returned by the service is written back into the caller's info. Any
        // other outcome leaves info unchanged and returns false.
        if (result != null && result.status == 0) {
            info.setId(result.id);
            return true;
        }
        
        return false;
    }
    
    public boolean createBillItem(BillItemInfo info) {
        
        // Same flow as createBill, for a single item: a null item is rejected with status 100002,
        // and on status 0 the new id is written into the item.
        if (info == null) {
            logger.warn("Bill item cannot be null.");
            status = 100002;
            return false;
        }
        
        BillServiceRequest.CreateItem request =
                new BillServiceRequest.CreateItem();
        request.setInfo(info);
        
        BillServiceResult.CreateItem result = 
                getResult(request, BillServiceResult.CreateItem.class);
        
        if (result != null && result.status == 0) {
            info.setId(result.id);
            return true;
        }
        
        return false;
    }
    
    public boolean updateBill(BillInfo info) {
        
        // A null bill is rejected with status 100002 before any request.
        if (info == null) {
            logger.warn("Bill cannot be null.");
            status = 100002;
            return false;
        }
        
        BillServiceRequest.UpdateBill request =
                new BillServiceRequest.UpdateBill();
        // The bill's current id is sent beside the full info. Nothing is written back into info,
        // and only status 0 gives true.
        request.setId(info.getId());
        request.setInfo(info);
        
        BillServiceResult.UpdateBill result = 
                getResult(request, BillServiceResult.UpdateBill.class);
        
        if (result != null && result.status == 0)
            return true;
        
        return false;
    }
    
    public boolean updateBillItem(BillItemInfo info) {
        
        // Mirrors updateBill for one item: the item is sent with its id, and only status 0 gives
        // true.
        if (info == null) {
            logger.warn("Bill item cannot be null.");
            status = 100002;
            return false;
        }
        
        BillServiceRequest.UpdateItem request =
                new BillServiceRequest.UpdateItem();
        request.setId(info.getId());
        request.setInfo(info);
        
        BillServiceResult.UpdateItem result = 
                getResult(request, BillServiceResult.UpdateItem.class);
        
        if (result != null && result.status == 0)
            return true;
        
        return false;
    }
    
    public boolean removeBill(String id) {
        
        // A null or empty id is rejected with only a warning. Unlike the methods above, status is
        // not set here.
        if (StringUtil.isNullOrEmpty(id)) {
            logger.warn("Bill ID cannot be null/empty.");
            return false;
        }
        
        BillServiceRequest.DeleteBill request =
                new BillServiceRequest.DeleteBill();
        request.setId(id);
        
        BillServiceResult.DeleteBill result =
                getResult(request, BillServiceResult.DeleteBill.class);
        
        // True only when a result arrives with status 0.
        return result != null && result.status == 0;
    }
    
    public boolean removeBillItem(String id) {
        
        // Same check as removeBill; status is left untouched.
        if (StringUtil.isNullOrEmpty(id)) {
            logger.warn("Bill item ID cannot be null/empty.");
            return false;
        }
        
        BillServiceRequest.DeleteItem request =
                new BillServiceRequest.DeleteItem();
        request.setId(id);
        
        BillServiceResult.DeleteItem result =
                getResult(request, BillServiceResult.DeleteItem.class);
        
        // Success requires a result with status 0.
        return result != null && result.status == 0;
    }
}
