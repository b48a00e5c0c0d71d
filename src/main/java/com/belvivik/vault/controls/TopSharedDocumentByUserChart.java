/*
 * Supplies a dashboard chart of shared-document records: each document name is a category and the
 * number of users it was shared with is the value.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.ws.report.UsageTopSharedDocByUserRecord;

public class TopSharedDocumentByUserChart extends DashboardChartView<UsageTopSharedDocByUserRecord> {

	public TopSharedDocumentByUserChart() {
		super(UsageTopSharedDocByUserRecord.class);
	}

	@Override
	public String getTitle() {
		return "top10SharedDocumentsTitle";
	}

	@Override
	public String getCategory(UsageTopSharedDocByUserRecord record) {
		return record.getDocumentName();
	}

	@Override
	public Number getValue(UsageTopSharedDocByUserRecord record) {
		return record.getNoOfSharedUsers();
	}
}
