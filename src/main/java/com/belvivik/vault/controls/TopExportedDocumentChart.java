/*
 * Supplies a dashboard chart of downloaded-document records: each entry's document name is its
 * category and its download count its value, under the title key top10DownloadedDocumentsTitle.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.ws.report.UsageTopDownloadedDocumentRecord;

public class TopExportedDocumentChart extends DashboardChartView<UsageTopDownloadedDocumentRecord> {

	public TopExportedDocumentChart() {
		super(UsageTopDownloadedDocumentRecord.class);
	}

	@Override
	public String getTitle() {
		return "top10DownloadedDocumentsTitle";
	}

	@Override
	public String getCategory(UsageTopDownloadedDocumentRecord entry) {
		return entry.getDocumentName();
	}

	@Override
	public Number getValue(UsageTopDownloadedDocumentRecord entry) {
		return entry.getNoOfDownloads();
	}
}
