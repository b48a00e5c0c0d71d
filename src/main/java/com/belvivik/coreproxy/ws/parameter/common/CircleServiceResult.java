/*
 * Result holders for circle service calls. The Read result carries a list of circles plus maps of
 * parent circles and companies keyed by id, and merge links those entries onto each circle.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Processor;
import com.belvivik.coreproxy.ws.data.CircleInfo;
import com.belvivik.coreproxy.ws.data.CompanyInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;
import java.util.Map;

public class CircleServiceResult extends ServiceResult {
	public static class Read extends CircleServiceResult {
		public Long total;
		public List<CircleInfo> list;
		public Map<String, CircleInfo> parentCircles;
		public Map<String, CompanyInfo> companies;

		/**
		 * Call it after the list and maps are filled. For each non-null circle it looks up the
		 * parent and the company by id. If a map lacks that id, null is set; if a map is null,
		 * that link is left as it was.
		 */
		public void merge() {
			ListUtil.process(list, new Processor<CircleInfo>() {
				@Override
				public void process(CircleInfo info) {
					if (info != null) {
						if (parentCircles != null) {
							info.setParentCircle(parentCircles.get(info.getParentCircleId()));
						}
						if (companies != null) {
							info.setCompany(companies.get(info.getCompanyId()));
						}
					}
				}
			});
		}
	}
	
	public static class Create extends CircleServiceResult {
		public String circleId;
	}
	
	public static class Update extends CircleServiceResult {
	}

	public static class Delete extends CircleServiceResult {
	}
}
