/*
 * Supplies a dashboard chart of user login records, using each user name as the category and the
 * login count as the value.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.ws.report.UsageTopUserLoginRecord;

public class TopLoginUserChart extends DashboardChartView<UsageTopUserLoginRecord> {

	public TopLoginUserChart() {
		super(UsageTopUserLoginRecord.class);
	}

	@Override
	public String getTitle() {
		return "top10LoginUsersTitle";
	}

	@Override
	public String getCategory(UsageTopUserLoginRecord record) {
		return record.getUserName();
	}

	@Override
	public Number getValue(UsageTopUserLoginRecord record) {
		return record.getNoOfLogins();
	}

}
