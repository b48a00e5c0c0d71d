/*
 * Charts a user's storage usage over time, with each entry's timestamp shortened to a date string
 * as its category and its usage scaled down by 1E09 as its value.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.ws.report.UsageStorageByUserId;
import com.belvivik.vault.util.Converter;

import java.util.Comparator;

import javafx.scene.chart.LineChart;

public class UsageChart extends DashboardChartView<UsageStorageByUserId> {
    
    public UsageChart() {
        super(UsageStorageByUserId.class);
        // Selects a line chart instead of the chart type the base view uses by default.
        this.chartType = LineChart.class;
    }

    @Override
	public String getTitle() {
        return "usageChartTitle";
    }

    @Override
	public String getCategory(UsageStorageByUserId entry) {
        return Converter.getShortDateString(entry.getTimestamp());
    }

    @Override
	public Number getValue(UsageStorageByUserId entry) {
        // usage in gigabytes
        return entry.getUsage().doubleValue()/1E09;
    }

	/**
	 * Sorts entries by ascending timestamp so the line runs in time order; for example, an entry
	 * of 2.5E09 bytes plots as 2.5.
	 */
	@Override
	public Comparator<UsageStorageByUserId> getComparator() {
		return (UsageStorageByUserId left, UsageStorageByUserId right) ->
			left.getTimestamp().compareTo(right.getTimestamp());
	}
}
