/*
 * Fetches five kinds of dashboard usage reports and turns each into a JavaFX chart for the main
 * window. Each render method builds a request with getReportRequest, wraps it in a ProxyTask and
 * hands it to TaskManager for dispatch. When the task completes, onCompleted checks the result
 * status. On success it converts the records with the matching create method and passes the chart
 * to MainUI.setReport; otherwise it reports the failure through processError. All requests share
 * one report window and record limit, taken from the instance fields.
 */
package com.belvivik.vault;

import com.belvivik.common.util.DateUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.ws.report.UsageStorageByUserId;
import com.belvivik.common.ws.report.UsageTopDownloadedDocumentRecord;
import com.belvivik.common.ws.report.UsageTopSharedDocByUserRecord;
import com.belvivik.common.ws.report.UsageTopUserLoginRecord;
import com.belvivik.common.ws.report.UsageTopViewedDocumentRecord;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDashboardReportRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDashboardReportResult;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.chart.XYChart.Series;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Reports {
	private static final Logger logger = LogManager.getLogger(Reports.class);
	
	/**
	 * Width passed to TextHelper.trim when shortening document names for the viewed-documents
	 * chart; it is public, static and non-final, so other code can change it for later charts.
	 */
	public static double MAX_CATEGORY_WIDTH = 100.0;
	
	private static Object lock = new Object();
	private static Reports instance;

	/**
	 * Length of the report window: each request spans from this many months before the current
	 * time up to the current time.
	 */
	private int periodInMonths = 11;
	/**
	 * Maximum number of records the service is asked to return for each report.
	 */
	private int numberOfRecords = 10;
	
	/**
	 * Double-checked locking: the unsynchronized check skips the lock once an instance exists. The
	 * second check inside the lock stops two threads that both saw null from each creating an
	 * instance.
	 */
	public static Reports getInstance() {
		if(instance==null){
			synchronized(lock){
				if(instance==null){
					instance = new Reports();
				}
			}
		}
		return instance;
	}

	/**
	 * Any direct construction replaces the shared instance, so getInstance returns the most
	 * recently constructed object, not necessarily the first.
	 */
	public Reports(){
		Reports.instance = this;
	}
	
	/**
	 * The prefix names the report kind (for example "usi" or "tsu") in both the warning log and
	 * the user-facing message keyed by "errorReport". The numeric status is turned into text with
	 * StatusCode.toString.
	 */
	protected void processError(String lablePreFix, int status) {
		logger.warn("Failed to obtain report of type {}, status={}", lablePreFix, StatusCode.toString(status));
		ErrorDisplay.showError("errorReport", lablePreFix, StatusCode.toString(status));
	}
	
	/**
	 * Appends '*' until the name no longer appears in the list. For example, if "a.pdf" and
	 * "a.pdf*" are already present, the result is "a.pdf**". A null name is returned unchanged and
	 * is never compared. The loop only reads the list, so callers must add the result themselves.
	 */
	private static String uniqueName(List<String> names, String name) {
		// make category names unique
		while (name != null && names.contains(name)) {
			name = name + "*";
		}
		return name;
	}
	
	/**
	 * Fails fast on a null record type before any request is built. The record type tells the
	 * service which report to produce.
	 */
	private GetDashboardReportRequest getReportRequest(Class<?> tClass) {
		if(tClass == null) 
			throw new IllegalArgumentException("Record type cannot be null.");
		
		Date end = new Date();
		Date start = DateUtil.getMonthsBefore(end, periodInMonths);
		
		GetDashboardReportRequest request = new GetDashboardReportRequest();
		request.setRecordType(tClass);
		request.setEnd(end);
		request.setStart(start);
		request.setLimit(numberOfRecords);
		
		// User and company ids come from the credential held by TaskManager, so a user must be
		// logged in before any report is requested.
		request.setUserId(TaskManager.getInstance().getUserCredential().getUserId());
		request.setCompanyId(TaskManager.getInstance().getUserCredential().getCompanyId());
		
		return request;
	}
	/***
	 * 1. User Storage Utilization
	 */
	
	
	
	public void renderUsageChart(){
		GetDashboardReportRequest request = getReportRequest(UsageStorageByUserId.class);
		ProxyTask task = new ProxyTask(request){
			@Override
			public void onCompleted(ServiceProxyResult result) {
				LineChart<String, Number> chart = null;
				
				// Status 0 is the only success value. A null result is given the fixed status
				// 100007 so that processError always receives a number.
				if(result != null && result.getStatus() == 0) {
					chart = createUsageChart((GetDashboardReportResult) result);
				}
				else {
					int status = (result == null) ? 100007 : result.getStatus();
					processError("usi", status);
					// Returns early so that MainUI.setReport is never called with the null chart
					// on failure.
					return;
				}
				
				MainUI.getInstance().setReport(chart);
			}
		};
		TaskManager.getInstance().dispatch(task);
	}
	/**
	 * Builds a line chart of storage usage over time, with one point per record.
	 */
	protected LineChart<String, Number> createUsageChart(GetDashboardReportResult result){
		CategoryAxis xAxis = new CategoryAxis();
		NumberAxis yAxis = new NumberAxis();
		LineChart<String, Number> chart = new LineChart<String, Number>(xAxis, yAxis);
		chart.setTitle(TextHelper.get("usageChartTile"));
		xAxis.setLabel("");
		yAxis.setLabel("");
		Series<String,Number> series = new Series<>();
		series.setName("Storage Usage");
		
		// sort the data by date for graph display
		logger.debug("converting report db data to chart objects");
		List<UsageStorageByUserId> topUserData = result.getRecords(UsageStorageByUserId.class);
		// Sorts the record list in place by timestamp so the points run left to right in time
		// order.
		topUserData.sort((UsageStorageByUserId left, UsageStorageByUserId right)->{
				return left.timestamp.compareTo(right.timestamp);
		 });
		
		 Double[] usageValues = new Double[topUserData.size()];
		 String[] dateValues = new String[topUserData.size()];
		 
		 for (int i=0; i < topUserData.size(); i++){
			// bytes to GB
			usageValues[i] = topUserData.get(i).usage.doubleValue()/1000000000;
			// Each timestamp becomes a day-level label. The category axis therefore shows dates
			// without times, and records from the same day produce the same label.
			dateValues[i] = new SimpleDateFormat("MM/dd/yy").format(topUserData.get(i).timestamp);
		 }

		 for (int i=0; i < topUserData.size(); i++){
				 series.getData().add(new XYChart.Data<String, Number>(dateValues[i], usageValues[i]));
		 }
	     chart.getData().add(series);
	     chart.setLegendVisible(false);
	     return chart;
	}
	
	
	/****
	 * 2. Top Shared Documents by User
	 */
	public void renderTopSharedDocumentsByUserChart(){
		GetDashboardReportRequest request = getReportRequest(UsageTopSharedDocByUserRecord.class);
		ProxyTask task = new ProxyTask(request){
			@Override
			public void onCompleted(ServiceProxyResult result) {
				BarChart<Number, String> chart = null;
				
				if(result != null && result.getStatus() == 0) {
					chart = createTopSharedDocumentsByUserChart((GetDashboardReportResult) result);
				}
				else{
					int status = (result == null) ? 100007 : result.getStatus();
					processError("tsu", status);
					return;
				}
				
				MainUI.getInstance().setReport(chart);
			}
		};
		TaskManager.getInstance().dispatch(task);
	}
	/**
	 * Builds a horizontal bar chart: the number axis is passed first, so counts run along the
	 * horizontal axis and document names are the vertical categories.
	 */
	protected BarChart<Number,String> createTopSharedDocumentsByUserChart(GetDashboardReportResult result){
		logger.debug("converting report db data to chart objects");
		List<UsageTopSharedDocByUserRecord> topSharedDocumentsData = result.getRecords(UsageTopSharedDocByUserRecord.class);
		
		String docNames[] = new String[topSharedDocumentsData.size()];
		Double sharedUsers[] = new Double[topSharedDocumentsData.size()];
		
        // Walks the records backwards so the first record lands in the last array slot. With 3
        // records, i=2 goes to slot 0, i=1 to slot 1 and i=0 to slot 2.
        for (int i=topSharedDocumentsData.size()-1; i>-1; i--){
        	// Arrays.asList is a live view of docNames, so uniqueName sees the names already
        	// placed plus nulls in the slots not yet filled. Duplicate document names get '*'
        	// suffixes so that each bar has its own category.
        	docNames[ topSharedDocumentsData.size()-1-i] = uniqueName(Arrays.asList(docNames), topSharedDocumentsData.get(i).documentName);
        	sharedUsers[topSharedDocumentsData.size()-1-i] = topSharedDocumentsData.get(i).noOfSharedUsers;
        }
        
        CategoryAxis xAxis = new CategoryAxis();
        NumberAxis yAxis = new NumberAxis();
        
		BarChart<Number, String> chart =
                new BarChart<Number,String>(yAxis, xAxis);
        
		chart.setTitle(TextHelper.get("top10SharedDocumentsTitle"));
        xAxis.setLabel("");
        ObservableList<String> categories = FXCollections.observableArrayList(Arrays.asList(docNames));
        // The categories are set explicitly from the reversed array, which fixes their order on
        // the axis instead of leaving it to the order in which data is added.
        xAxis.setCategories(categories);
        
        yAxis.setLabel("");
        
        XYChart.Series<Number,String>series = new XYChart.Series<>();
        series.setName("files");
        // The arrays are already in reversed order, so each point pairs the count and name at the
        // same index.
        for (int i=0; i < topSharedDocumentsData.size(); i++){
        	series.getData().add(new XYChart.Data<Number,String>(sharedUsers[i], docNames[i]));
        }
        
        chart.getData().add(series);
        chart.setLegendVisible(false);
        
        return chart;
	}
	
	
	/****
	 * 3. Top Download Documents
	 */
	public void renderTopDownloadedDocumentsChart(){
		GetDashboardReportRequest request = getReportRequest(UsageTopDownloadedDocumentRecord.class);
		ProxyTask task = new ProxyTask(request){
			@Override
			public void onCompleted(ServiceProxyResult result) {
				BarChart<Number, String> chart = null;
				
				if(result != null && result.getStatus() == 0) {
					chart = createTopDownloadedDocumentsChart((GetDashboardReportResult) result);
				}
				else {
					int status = (result == null) ? 100007 : result.getStatus();
					processError("tdd", status);
					return;
				}
				MainUI.getInstance().setReport(chart);
			}
		};
		TaskManager.getInstance().dispatch(task);
	}
	/**
	 * Uses the same reverse-and-dedupe layout as the shared-documents chart, with download counts
	 * as the bar lengths.
	 */
	protected BarChart<Number,String>createTopDownloadedDocumentsChart(GetDashboardReportResult result){
		logger.debug("converting report db data to chart objects");
		List<UsageTopDownloadedDocumentRecord> topDownloadDocumentData = result.getRecords(UsageTopDownloadedDocumentRecord.class);
		
		String documentNames[] = new String[topDownloadDocumentData.size()];
		Long downloadCounts[] = new Long[topDownloadDocumentData.size()];
        // The reversal works as in the shared-documents chart. Slot size-1-i keeps the arrays
        // filled from index 0 upward, so uniqueName never sees a gap before a filled slot.
        for (int i = topDownloadDocumentData.size()-1; i>-1; i--){
        	documentNames[topDownloadDocumentData.size()-1-i] = uniqueName(Arrays.asList(documentNames), topDownloadDocumentData.get(i).documentName);
        	downloadCounts[topDownloadDocumentData.size()-1-i] = topDownloadDocumentData.get(i).noOfDownloads;
        }
        
        CategoryAxis xAxis = new CategoryAxis();
        NumberAxis yAxis = new NumberAxis();
		BarChart<Number, String> chart = new BarChart<Number,String>(yAxis, xAxis);
        chart.setTitle(TextHelper.get("top10DownloadedDocumentsTitle"));
        xAxis.setLabel("");
        ObservableList<String> categories = FXCollections.observableArrayList(Arrays.asList(documentNames));
        xAxis.setCategories(categories);
        yAxis.setLabel("");
        
        XYChart.Series<Number,String> series = new XYChart.Series<>();
        series.setName("files");
        for (int i=0; i < topDownloadDocumentData.size(); i++){
        	series.getData().add(new XYChart.Data<Number,String>(downloadCounts[i], documentNames[i]));
        }
        
        chart.getData().add(series);
        chart.setLegendVisible(false);
        return chart;
	}
	
	/****
	 * 4. Top Login Users
	 */
	public void renderTopLoginUsersChart(){
		GetDashboardReportRequest request = getReportRequest(UsageTopUserLoginRecord.class);
		ProxyTask task = new ProxyTask(request){
			@Override
			public void onCompleted(ServiceProxyResult result) {
				BarChart<Number, String> chart = null;
				if(result != null && result.getStatus() == 0) {
					chart = createTopLoginUsersChart((GetDashboardReportResult) result);
				}
				else{
					int status = (result == null) ? 100007 : result.getStatus();
					processError("tul", status);
					return;
				}
				
				MainUI.getInstance().setReport(chart);
			}
		};
		TaskManager.getInstance().dispatch(task);
	}
	/**
	 * Uses the same reversed layout as the document charts, with login counts per user name.
	 */
	protected BarChart<Number,String>createTopLoginUsersChart(GetDashboardReportResult result){
		logger.debug("converting report db data to chart objects");
		List<UsageTopUserLoginRecord> topLoginUserData = result.getRecords(UsageTopUserLoginRecord.class);
		logger.debug("topLoginUserData: size:{}", topLoginUserData.size());
		
		String usernames[] = new String[topLoginUserData.size()];
		Long loginCounts[] = new Long[topLoginUserData.size()];
        for (int i=topLoginUserData.size()-1; i>-1; i--){
        	logger.debug("topLoginUserData: username:{}", topLoginUserData.get(i).userName);
        	// Unlike the document charts, user names are stored as received, with no uniqueName
        	// step.
        	usernames[topLoginUserData.size()-1-i] = topLoginUserData.get(i).userName;
        	loginCounts[topLoginUserData.size()-1-i] = topLoginUserData.get(i).noOfLogins;
        }
        
        CategoryAxis xAxis = new CategoryAxis();
        NumberAxis yAxis = new NumberAxis();
		BarChart<Number, String> chart = new BarChart<Number,String>(yAxis, xAxis);
		chart.setTitle(TextHelper.get("top10LoginUsersTitle"));
        xAxis.setLabel("");
        ObservableList<String> categories = FXCollections.observableArrayList(Arrays.asList(usernames));
        xAxis.setCategories(categories);
        yAxis.setLabel("");       
        
        XYChart.Series<Number,String> series = new XYChart.Series<>();
        series.setName("users");
        for (int i=0; i < topLoginUserData.size(); i++){
        	series.getData().add(new XYChart.Data<Number,String>(loginCounts[i], usernames[i]));
        }
        
        chart.getData().add(series);
        chart.setLegendVisible(false);
        return chart;
	}
	
	/***
	 * 5. Top Viewed Documents
	 */
	public void renderTopViewedDocumentsChart(){
		GetDashboardReportRequest request = getReportRequest(UsageTopViewedDocumentRecord.class);
		ProxyTask task = new ProxyTask(request){
			@Override
			public void onCompleted(ServiceProxyResult result) {
				BarChart<Number, String> chart = null;
				if(result != null && result.getStatus() == 0) {
					chart = createTopViewedDocumentsChart((GetDashboardReportResult) result);
				}
				else{
					int status = (result == null) ? 100007 : result.getStatus();
					processError("tvd", status);
					return;
				}
				MainUI.getInstance().setReport(chart);
			}
		};
		
		TaskManager.getInstance().dispatch(task);
	}
	/**
	 * Unlike the other bar charts, it sorts the records itself, then builds the category list and
	 * the points in a single pass.
	 */
	protected BarChart<Number,String>createTopViewedDocumentsChart(GetDashboardReportResult result){
		logger.debug("converting report db data to chart objects");
		List<UsageTopViewedDocumentRecord> topViewedDocumentData = result.getRecords(UsageTopViewedDocumentRecord.class);
		
        // Sorts in descending order of view count by comparing right to left, so the most-viewed
        // document comes first.
        topViewedDocumentData.sort((UsageTopViewedDocumentRecord left, UsageTopViewedDocumentRecord right)->{
				return right.getNoOfViews().compareTo(left.getNoOfViews());
		 });
        
		LinkedList<String> names = new LinkedList<String>();
		LinkedList<Data<Number,String>> points = new LinkedList<Data<Number,String>>();
		
		topViewedDocumentData.forEach((UsageTopViewedDocumentRecord rec)->{
			// Trimming happens before the uniqueness check. Two long names that trim to the same
			// text therefore become distinct, for example "x" and "x*".
			String name = uniqueName(names, TextHelper.trim(rec.getDocumentName(), MAX_CATEGORY_WIDTH));
			// Inserting at the front reverses the category order relative to the points. With
			// sorted views 9, 5, 2, the points list is 9, 5, 2 while the categories end up in the
			// order of 2, 5, 9.
			names.add(0, name);
			Data<Number,String> point = new XYChart.Data<Number,String>(rec.getNoOfViews(), name); 
			points.add(point);
		});
		Series<Number,String> series = new XYChart.Series<Number,String>();
		series.setName("files");
		// setAll replaces the series data in one step with the points in descending view order.
		series.getData().setAll(points);
		
		CategoryAxis yAxis =new CategoryAxis();
		yAxis.setCategories(FXCollections.observableArrayList(names));
		yAxis.setLabel("");
		
		NumberAxis xAxis = new NumberAxis();
		xAxis.setLabel("");
		
		// The number axis is passed first, so the bars run horizontally. The name variables here
		// are swapped compared with the other charts: yAxis is the category axis and xAxis the
		// number axis.
		BarChart<Number, String> chart = new BarChart<Number, String>(xAxis, yAxis);
		chart.setTitle(TextHelper.get("top10ViewedDocumentsTitle"));

		chart.getData().add(series);
		chart.setLegendVisible(false);
        
        return chart;
	}
}
