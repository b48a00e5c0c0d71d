/*
 * Supplies a dashboard chart of viewed-document records, taking each document name as the category
 * and its view count as the value.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.ws.report.UsageTopViewedDocumentRecord;

public class TopViewedDocumentChart extends DashboardChartView<UsageTopViewedDocumentRecord> {

	public TopViewedDocumentChart() {
		super(UsageTopViewedDocumentRecord.class);
	}

	@Override
	public String getTitle() {
		return "top10ViewedDocumentsTitle";
	}

	@Override
	public String getCategory(UsageTopViewedDocumentRecord entry) {
		return entry.getDocumentName();
	}

	@Override
	public Number getValue(UsageTopViewedDocumentRecord entry) {
		return entry.getNoOfViews();
	}
}
