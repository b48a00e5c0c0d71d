/*
 * Holds the replies of the bill service. Its nested classes mirror the request's nested names one
 * to one and use the same Create, Read, Update and Delete grouping. Fields are public and assigned
 * directly. Only the create and query replies add data; the others add nothing beyond
 * ServiceResult.
 */
package com.belvivik.vaultproxy.ws.parameter.common;

import com.belvivik.coreproxy.ws.data.CompanyInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;
import com.belvivik.vaultproxy.ws.data.BillInfo;
import com.belvivik.vaultproxy.ws.data.BillItemInfo;
import com.belvivik.vaultproxy.ws.data.ProductInfo;

import java.util.List;

public class BillServiceResult extends ServiceResult {

	public BillServiceResult() {
	}
	
	public static class Create extends BillServiceResult {

		public Create() {
			super();
		}
	}
	
	public static class CreateBill extends Create {
		
		/**
		 * Identifier of the created bill, kept as text like the ids in the request classes.
		 */
		public String id;

		public CreateBill() {
			super();
		}
	}
	
	public static class CreateItem extends Create {
		
		/**
		 * Identifier of the created bill item.
		 */
		public String id;

		public CreateItem() {
			super();
		}
	}
	
	public static class Read extends BillServiceResult {

		public Read() {
			super();
		}
	}
	
	public static class QueryBill extends Read {
		
		/**
		 * The BillInfo objects and the item, user, company and product records sit in separate
		 * flat lists; total is a nullable Long held apart from them.
		 */
		public Long total;
		public List<BillInfo> bills;
		public List<BillItemInfo> items;
		public List<UserInfo> users;
		public List<CompanyInfo> companies;
		public List<ProductInfo> products;
		
		public QueryBill() {
			super();
		}
	}
	
	public static class Update extends BillServiceResult {

		public Update() {
			super();
		}
	}
	
	public static class UpdateBill extends Update {
		
		public UpdateBill() {
			super();
		}
	}
	
	public static class UpdateItem extends Update {
		
		public UpdateItem() {
			super();
		}
	}
	
	public static class Delete extends BillServiceResult {

		public Delete() {
			super();
		}
	}
	
	public static class DeleteBill extends Delete {
		
		public DeleteBill() {
			super();
		}
	}
	
	public static class DeleteItem extends Delete {
		
		public DeleteItem() {
			super();
		}
	}
}
