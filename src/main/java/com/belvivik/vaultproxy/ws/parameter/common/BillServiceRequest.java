/*
 * Describes the parameters of the bill web service, with one nested class per operation. Four base
 * classes, Create, Read, Update and Delete, carry the request type, and each concrete operation
 * extends one of them and adds its own path, sub-service id and parameters. Object-valued
 * parameters are held twice, as a typed object and as its JSON text. Each pair of overloaded
 * setters keeps the two forms in step, so either form can be set first, and the annotated getter
 * exposes the JSON text.
 */
package com.belvivik.vaultproxy.ws.parameter.common;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.BillCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;
import com.belvivik.vaultproxy.ws.data.BillInfo;
import com.belvivik.vaultproxy.ws.data.BillItemInfo;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ServicePath("/bill")
@ServiceName("BillService")
@Version(0.5)
@Authentication(required = true)
public class BillServiceRequest extends ServiceRequest {

	/**
	 * Shared by every nested class and used only to warn about JSON text that fails to parse.
	 */
	private static final Logger logger = LogManager.getLogger(BillServiceRequest.class);

	public BillServiceRequest() {
	}
	
	/**
	 * Base of both create operations: it carries the CREATE request type and adds no parameters,
	 * so CreateBill and CreateItem differ only in path, sub-service id and payload.
	 */
	@RequestType(RequestType.ServiceRequestType.CREATE)
	public static class Create extends BillServiceRequest {

		public Create() {
			super();
		}
	}
	
	/**
	 * Creates a bill together with its items; info and items are the parameter names listed for
	 * authentication and also the names given to the two JSON getters.
	 */
	@Authentication(params = {"info", "items"})
	public static class CreateBill extends Create {
		
		private BillInfo info; 
		private String infoString;
		private List<BillItemInfo> items;
		private String itemsString;
		
		public CreateBill() {
			super();
		}

		/**
		 * @return the info
		 */
		public BillInfo getInfo() {
			return info;
		}

		/**
		 * @param info the info to set
		 */
		public void setInfo(BillInfo info) {
			this.info = info;
			// Deriving the text here means a caller that sets only the object still fills the
			// getter marked as the info parameter.
			this.infoString = JsonUtil.toJsonString(this.info);
		}

		/**
		 * @return the infoString
		 */
		@ServiceParam(name = "info", required = ServiceParam.Required.ALWAYS, 
				allowEmpty = false, applyValidator = true, validationError = 3006)
		public String getInfoString() {
			return infoString;
		}

		/**
		 * @param infoString the info to set
		 */
		public void setInfo(String infoString) {
			// Keeps the text first and then parses it; if non-empty text parses to null, the text
			// is dropped too, so both forms read null. Example: "{oops" gives info null, a warning
			// and infoString null, while null or "" is kept as given with no warning.
			this.infoString = infoString;
			this.info = JsonUtil.forJsonString(infoString, BillInfo.class);
			if (!StringUtil.isNullOrEmpty(infoString) && this.info == null) {
				logger.warn("Invalid JSON string as BillInfo: {}", infoString);
				this.infoString = null;
			}
		}

		/**
		 * @return the items
		 */
		public List<BillItemInfo> getItems() {
			return items;
		}

		/**
		 * @param items the items to set
		 */
		public void setItems(List<BillItemInfo> items) {
			this.items = items;
			this.itemsString = JsonUtil.toJsonString(this.items);
		}

		/**
		 * @return the itemsString
		 */
		@ServiceParam(name = "items", allowEmpty = false, 
				validationError = 3006)
		public String getItemsString() {
			// Unlike info, the items annotation sets no required level and no validator, only
			// allowEmpty false and error code 3006.
			return itemsString;
		}

		/**
		 * @param itemsString the itemsString to set
		 */
		public void setItems(String itemsString) {
			this.itemsString = itemsString;
			// The TypeReference carries the full List<BillItemInfo> type, which a plain Class
			// object cannot express because of erasure; unparseable non-empty text is then logged
			// and cleared as in setInfo.
			this.items = JsonUtil.forJsonString(this.itemsString, 
					new TypeReference<List<BillItemInfo>>() {} );
			if (!StringUtil.isNullOrEmpty(itemsString) && this.items == null) {
				logger.warn("Invalid json string as bill item list: {}", itemsString);
				this.itemsString = null;
			}
		}
	}
	
	/**
	 * Creates one bill item under the /item path and the ITEM sub-service id; it handles info like
	 * CreateBill but with a BillItemInfo payload and no items list.
	 */
	@ServicePath("/item")
	@SubServiceId("ITEM")
	@Authentication(params = "info")
	public static class CreateItem extends Create {
		
		private BillItemInfo info;
		private String infoString;
		
		public CreateItem() {
			super();
		}

		/**
		 * @return the info
		 */
		public BillItemInfo getInfo() {
			return info;
		}

		/**
		 * @param info the info to set
		 */
		public void setInfo(BillItemInfo info) {
			this.info = info;
			this.infoString = JsonUtil.toJsonString(this.info);
		}

		/**
		 * @return the infoString
		 */
		@ServiceParam(name = "info", required = ServiceParam.Required.ALWAYS, 
				allowEmpty = false, applyValidator = true, validationError = 3006)
		public String getInfoString() {
			return infoString;
		}

		/**
		 * @param infoString the infoString to set
		 */
		public void setInfo(String infoString) {
			// Same parse-and-clear rule as CreateBill.setInfo, here parsing into BillItemInfo.
			this.infoString = infoString;
			this.info = JsonUtil.forJsonString(infoString, BillItemInfo.class);
			if (!StringUtil.isNullOrEmpty(infoString) && this.info == null) {
				logger.warn("Invalid JSON string as BillItemInfo: {}", infoString);
				this.infoString = null;
			}
		}
	}
	
	/**
	 * Base of the read operations, carrying the READ request type; QueryBill is its only subclass
	 * here.
	 */
	@RequestType(RequestType.ServiceRequestType.READ)
	public static class Read extends BillServiceRequest {

		public Read() {
			super();
		}
	}
	
	/**
	 * Looks up bills by a BillCriteria sent as JSON under the criteria parameter; this parameter
	 * uses error code 1005 rather than the 3006 of the info payloads.
	 */
	@Authentication(params = "criteria")
	public static class QueryBill extends Read {
		
		private BillCriteria criteria;
		private String criteriaString;
		
		public QueryBill() {
			super();
		}

		/**
		 * @return the criteria
		 */
		public BillCriteria getCriteria() {
			return criteria;
		}

		/**
		 * @param criteria the criteria to set
		 */
		public void setCriteria(BillCriteria criteria) {
			this.criteria = criteria;
			this.criteriaString = JsonUtil.toJsonString(this.criteria);
		}

		/**
		 * @return the criteriaString
		 */
		@ServiceParam(name = "criteria", required = ServiceParam.Required.ALWAYS, allowEmpty = false, 
				validationError = 1005)
		public String getCriteriaString() {
			return criteriaString;
		}

		/**
		 * @param criteriaString the criteriaString to set
		 */
		public void setCriteria(String criteriaString) {
			// Invalid non-empty criteria text is logged and cleared, which leaves both criteria
			// and criteriaString null, the same state as a request that never set criteria.
			this.criteriaString = criteriaString;
			this.criteria = JsonUtil.forJsonString(criteriaString, BillCriteria.class);
			if (!StringUtil.isNullOrEmpty(criteriaString) && this.criteria == null) {
				logger.warn("Invalid JSON string as BillCriteria: {}", criteriaString);
				this.criteriaString = null;
			}
		}
	}
	
	/**
	 * Base of the update operations, carrying the UPDATE request type.
	 */
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	public static class Update extends BillServiceRequest {

		public Update() {
			super();
		}
	}
	
	/**
	 * Targets one bill through the {id} segment of its path: id is a PATH parameter, while info
	 * carries the new bill data as JSON.
	 */
	@ServicePath("/{id}")
	@Authentication(params = {"id", "info"})
	public static class UpdateBill extends Update {
		
		private String id;
		private BillInfo info;
		private String infoString;
		
		public UpdateBill() {
			super();
		}

		/**
		 * @return the id
		 */
		@ServiceParam(type = ServiceParam.Type.PATH, validationError = 1005)
		public String getId() {
			// This annotation gives the id no required level or regex; code 1005 is its only
			// validation setting.
			return id;
		}

		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * @return the info
		 */
		public BillInfo getInfo() {
			return info;
		}

		/**
		 * @param info the info to set
		 */
		public void setInfo(BillInfo info) {
			this.info = info;
			this.infoString = JsonUtil.toJsonString(this.info);
		}

		/**
		 * @return the infoString
		 */
		@ServiceParam(name = "info", required = ServiceParam.Required.ALWAYS, 
				allowEmpty = false, applyValidator = true, validationError = 3006)
		public String getInfoString() {
			return infoString;
		}

		/**
		 * @param infoString the infoString to set
		 */
		public void setInfo(String infoString) {
			// Same parse-and-clear rule as CreateBill: malformed non-empty text leaves both info
			// and infoString null.
			this.infoString = infoString;
			this.info = JsonUtil.forJsonString(infoString, BillInfo.class);
			if (!StringUtil.isNullOrEmpty(infoString) && this.info == null) {
				logger.warn("Invalid JSON string as BillInfo: {}", infoString);
				this.infoString = null;
			}
		}
	}
	
	/**
	 * Updates one bill item at /item/{id} under the ITEM sub-service; it is built like UpdateBill
	 * but takes a BillItemInfo payload.
	 */
	@ServicePath("/item/{id}")
	@SubServiceId("ITEM")
	@Authentication(params = {"id", "info"})
	public static class UpdateItem extends Update {
		
		private String id;
		private BillItemInfo info;
		private String infoString;
		
		public UpdateItem() {
			super();
		}

		/**
		 * @return the id
		 */
		@ServiceParam(type = ServiceParam.Type.PATH, validationError = 1005)
		public String getId() {
			return id;
		}

		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}
		
		/**
		 * @return the info
		 */
		public BillItemInfo getInfo() {
			return info;
		}

		/**
		 * @param info the info to set
		 */
		public void setInfo(BillItemInfo info) {
			this.info = info;
			this.infoString = JsonUtil.toJsonString(this.info);
		}

		/**
		 * @return the infoString
		 */
		@ServiceParam(name = "info", required = ServiceParam.Required.ALWAYS, 
				allowEmpty = false, applyValidator = true, validationError = 3006)
		public String getInfoString() {
			return infoString;
		}

		/**
		 * @param infoString the infoString to set
		 */
		public void setInfo(String infoString) {
			// Parses into BillItemInfo and clears the text on failure, as in CreateItem.
			this.infoString = infoString;
			this.info = JsonUtil.forJsonString(infoString, BillItemInfo.class);
			if (!StringUtil.isNullOrEmpty(infoString) && this.info == null) {
				logger.warn("Invalid JSON string as BillItemInfo: {}", infoString);
				this.infoString = null;
			}
		}
	}
	
	/**
	 * Base of the delete operations, carrying the DELETE request type.
	 */
	@RequestType(RequestType.ServiceRequestType.DELETE)
	public static class Delete extends BillServiceRequest {

		public Delete() {
			super();
		}
	}
	
	/**
	 * Deletes one bill by its path id; unlike the update classes, its id annotation sets no
	 * validation error code.
	 */
	@ServicePath("/{id}")
	@Authentication(params = "id")
	public static class DeleteBill extends Delete {
		
		private String id;
		
		public DeleteBill() {
			super();
		}

		/**
		 * @return the id
		 */
		@ServiceParam(type = ServiceParam.Type.PATH)
		public String getId() {
			return id;
		}

		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}
	}
	
	/**
	 * Deletes one bill item at /item/{id} under ITEM, with the same single path id as DeleteBill.
	 */
	@ServicePath("/item/{id}")
	@SubServiceId("ITEM")
	@Authentication(params = "id")
	public static class DeleteItem extends Delete {
		
		private String id;
		
		public DeleteItem() {
			super();
		}

		/**
		 * @return the id
		 */
		@ServiceParam(type = ServiceParam.Type.PATH)
		public String getId() {
			return id;
		}

		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}
	}
}
