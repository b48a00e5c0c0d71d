/*
 * Shows a dashboard report as a bar or line chart, with the record type, title, category labels
 * and values supplied by a subclass. loadData builds a request covering the last periodInMonths
 * months, capped at numberOfRecords rows, and dispatches it through TaskManager. On a zero status
 * the records are sorted ascending by value and turned into one series on whichever chart
 * chartType selects. The charts are created lazily and reused, and both loadData and fillData go
 * through the same chartType rule.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.util.DateUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.ErrorDisplay;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDashboardReportRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDashboardReportResult;

import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.Chart;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subclasses supply getTitle (a text key passed to TextHelper), plus getCategory and getValue,
 * which map one record to an axis label and a number.
 */
public abstract class DashboardChartView<T>  {

	private static final Logger logger = LogManager.getLogger(DashboardChartView.class);	

	protected Class<T> recordType;

	protected Class<? extends Chart> chartType = null;

	protected BarChart<Number, String> barChart;	

	protected LineChart<String, Number> lineChart;

	/**
	 * Passed to TextHelper.trim as the width limit for each category label before the label is
	 * made unique.
	 */
	protected double maxCategoryWidth = 120;

	/**
	 * getReportRequest turns this into the request start date: the current time minus 11 months
	 * through DateUtil.getMonthsBefore.
	 */
	protected int periodInMonths = 11;

	/**
	 * Sent as the request limit, so at most this many records are requested.
	 */
	protected int numberOfRecords = 10;

	public DashboardChartView(Class<T>recordType) {
		super();
		if(recordType == null) {
			throw new IllegalArgumentException("Record type cannot be null.");
		}
		this.recordType = recordType;
	}

	public abstract String getTitle();

	public abstract String getCategory(T record);

	public abstract Number getValue(T record);

	public double getMaxCategoryWidth() {
		return maxCategoryWidth;
	}

	public void setMaxCategoryWidth(double maxCategoryWidth) {
		this.maxCategoryWidth = maxCategoryWidth;
	}

	public void loadData() {
		this.loadData(false);
	}

	/**
	 * Without force, a chart that already holds a series is left alone, so repeated calls fetch
	 * data only once; force clears the chart and fetches again.
	 */
	public void loadData(boolean force) {
		XYChart<?, ?> chart = this.getChart();
		if(chart == null) {
			logger.warn("Unable to get chart.");
			return;
		}

		if(!force && chart.getData().size() > 0) {
			logger.info("Already has data.");
			return;
		}

		chart.getData().clear();

		final GetDashboardReportRequest req = getReportRequest(this.recordType);

		ProxyTask task = new ProxyTask(req) {
			@Override
			public void onCompleted(ServiceProxyResult result) {
				// A missing result is mapped to a nonzero status so it takes the error path
				// instead of being cast.
				final int status = result == null ? 100007 : result.getStatus();
				if(status != 0) {
					processError(recordType.getSimpleName(), status);
				}
				else {					
					// The cast assumes a zero-status reply to a dashboard request is a
					// GetDashboardReportResult.
					GetDashboardReportResult reportResult = (GetDashboardReportResult) result;
					fillData(reportResult.getRecords(recordType));
				}
			}
		};

		TaskManager.getInstance().dispatch(task);
	}

	protected void processError(String rptType,  int status) {	
		logger.warn("Failed to obtain report of type {}, status={}", rptType, StatusCode.toString(status));
		ErrorDisplay.showError("errorReport", rptType, StatusCode.toString(status));
	}

	private GetDashboardReportRequest getReportRequest(Class<?> type) {
		if(type == null) {
			throw new IllegalArgumentException("Record type cannot be null.");
		}		

		Date end = new Date();

		Date start = DateUtil.getMonthsBefore(end, this.periodInMonths);

		GetDashboardReportRequest dataRequest = new GetDashboardReportRequest();
		dataRequest.setRecordType(type);
		dataRequest.setEnd(end);
		dataRequest.setStart(start);
		dataRequest.setLimit(this.numberOfRecords);
		// User and company ids come from the current TaskManager credential, so a credential must
		// be set before loading.
		dataRequest.setUserId(TaskManager.getInstance().getUserCredential().getUserId());
		dataRequest.setCompanyId(TaskManager.getInstance().getUserCredential().getCompanyId());

		return dataRequest;
	}

	public synchronized XYChart<?, ?> getChart() {
		// A null chartType defaults to the bar chart; any other Chart subclass returns null, which
		// makes loadData log a warning and stop.
		if(chartType == null || chartType == BarChart.class) {
			return getBarChart();
		}
		else if(chartType == LineChart.class) {
			return getLineChart();
		}		

		return null;
	}

	/**
	 * Created on the first call and returned afterwards; synchronized so concurrent first calls
	 * build only one chart.
	 */
	public synchronized BarChart<Number, String> getBarChart() {		
		if(this.barChart != null) {
			return this.barChart;
		}

		// The bar chart is horizontal: categories run on the Y axis and values on the X axis, the
		// reverse of the line chart.
		CategoryAxis yAxis = new CategoryAxis();
		yAxis.setLabel("");		

		NumberAxis xAxis = new NumberAxis();
		xAxis.setLabel("");		

		this.barChart = new BarChart<Number, String>(xAxis, yAxis);
		this.barChart.setTitle(TextHelper.get(this.getTitle()));
		this.barChart.setLegendVisible(false);	

		return this.barChart;
	}

	public synchronized LineChart<String, Number> getLineChart() {		
		if(this.lineChart != null) {
			return this.lineChart;
		}

		CategoryAxis xAxis = new CategoryAxis();
		xAxis.setLabel("");		

		NumberAxis yAxis = new NumberAxis();
		yAxis.setLabel("");		

		this.lineChart = new LineChart<String, Number>(xAxis, yAxis);
		this.lineChart.setTitle(TextHelper.get(this.getTitle()));
		this.lineChart.setLegendVisible(false);	

		return this.lineChart;
	}


	protected void fillData(List<T> list) {
		sortData(list);

		// Uses the same chartType test as getChart, so the data lands on the chart that loadData
		// cleared.
		if(chartType == null || chartType == BarChart.class) {
			fillBarChartData(list);
		}
		else if(chartType == LineChart.class) {
			fillLineChartData(list);
		}
	}	

	public Comparator<T> getComparator() {
		Comparator<T> comparator = (o1, o2) -> {
			Number x = getValue(o1);
			Number y = getValue(o2);
			// A null value compares equal to anything; otherwise values sort ascending as doubles,
			// for example 3 before 5.
			if(x == null || y == null) {
				return 0;
			}
			else {
				return Double.compare(x.doubleValue(), y.doubleValue());
			}
		};
		return comparator;
	}

	public void sortData(List<T> list) {
		if(list == null || list.isEmpty()) {
			return;
		}		

		Comparator<T> cmp = this.getComparator();
		if(cmp != null) {
			list.sort(cmp);
		}
	}	

	protected void fillLineChartData(List<T> list) {
		if(list == null || list.isEmpty()) {			
			return;
		}

		LinkedList<String> keys = new LinkedList<>();
		LinkedList<XYChart.Data<String, Number>>  dataList = new LinkedList<>();

		list.forEach(item-> {						
			String trimmed =  TextHelper.trim(this.getCategory(item), this.getMaxCategoryWidth());

			// category labels must be unique, so duplicates get a "*" suffix
			while(keys.contains(trimmed)) {
				trimmed += "*";
			} 
			keys.add(trimmed);
			dataList.add(new XYChart.Data<String, Number>(trimmed, this.getValue(item)));			
		});

		XYChart.Series<String, Number> series = new XYChart.Series<>();
		series.setName(getTitle());
		series.getData().setAll(dataList);

		CategoryAxis xAxis = (CategoryAxis) this.getLineChart().getXAxis();
		xAxis.setCategories(FXCollections.observableArrayList(keys));
		xAxis.invalidateRange(keys);
		this.getLineChart().getData().add(series);
	}	

	protected void fillBarChartData(List<T> list) {
		if(list == null || list.isEmpty()) {			
			return;
		}

		LinkedList<String> keys = new LinkedList<>();
		LinkedList<XYChart.Data<Number, String>>  dataList = new LinkedList<>();

		list.forEach(item-> {						
			String trimmed =  TextHelper.trim(this.getCategory(item), this.getMaxCategoryWidth());

			// category labels must be unique, so duplicates get a "*" suffix
			while(keys.contains(trimmed)) {
				trimmed += "*";
			} 
			// Inserting at the front reverses the sorted order, so values 2, 5, 9 give the
			// category list for 9, 5, 2.
			keys.add(0, trimmed);

			dataList.add(new XYChart.Data<Number, String>(this.getValue(item), trimmed));			
		});

		XYChart.Series<Number, String> series = new XYChart.Series<>();
		series.setName(getTitle());		

		series.getData().setAll(dataList);		

		CategoryAxis yAxis = (CategoryAxis) this.getBarChart().getYAxis();
		yAxis.setCategories(FXCollections.observableArrayList(keys));
		// The categories are set and the range invalidated before the series is added, so the axis
		// already knows every label when the data arrives.
		yAxis.invalidateRange(keys);
		this.getBarChart().getData().add(series);
	}
}
