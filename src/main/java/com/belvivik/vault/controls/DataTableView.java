/*
 * Abstract JavaFX table panel with a header row (title, optional custom action, refresh and
 * load-more buttons), a footer that shows how many rows are loaded, and a blurred overlay with a
 * progress indicator while busy. Subclasses supply the title key, the row property names, the
 * column widths and loadData. refresh, load and loadMore check the busy flag, set the page number
 * and call loadData, and rows come back through updateTable, which recomputes the page number from
 * the row count. createLayout must run before the panel is shown, and setText re-localizes every
 * visible string, including each row.
 */
package com.belvivik.vault.controls;

import com.belvivik.vault.i18n.Localizable;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.layout.Background;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * T must be Localizable so that setText can re-localize every row along with the panel.
 */
public abstract class DataTableView<T extends Localizable > implements Localizable, Paged {

	private static final Logger logger = LogManager.getLogger(DataTableView.class);

	protected TableView<T> table;
	/**
	 * Keyed by row property name, which is also the TextHelper key used for the column header
	 * text.
	 */
	protected Map<String, TableColumn<T, String>> colsMap;
	private Label title;	
	protected Button customizedAction;
	private Button refresh;
	private Button loadMore;	

	private BorderPane busyIndicatorView;
	private ProgressIndicator progressInd;
	private BooleanProperty busy;

	private BorderPane view;
	private Label loadNotification;

	private HBox header;
	private HBox footer;
	private StackPane base;

	/**
	 * Zero-based page index, recomputed from the row count after each update; the page size
	 * defaults to 20 rows.
	 */
	private int pageNumber = 0;
	private int pageSize = 20;

	/**
	 * Starts true, so the load-more button stays enabled until this is set false.
	 */
	protected BooleanProperty hasMoreItems = new SimpleBooleanProperty(true);
	public ReadOnlyBooleanProperty hasMoreItemProperty() {
		return hasMoreItems;
	}

	public DataTableView() {
		super();
		table = new TableView<>();
		colsMap = new HashMap<>();
		title = new Label();		
		customizedAction = new Button();
		refresh = new Button();
		loadMore = new Button();
		busyIndicatorView = new BorderPane();
		progressInd = new ProgressIndicator();
		busy = new SimpleBooleanProperty(false);

		view = new BorderPane();
		loadNotification = new Label();
		header = new HBox();
		footer = new HBox();
		base = new StackPane();

		initControls();
	}

	abstract public String getTitle();
	abstract public String[] getColumns();
	abstract public double[] getColumnWidths();

	/**
	 * clearOldData is true from refresh and load, meaning replace, and false from loadMore,
	 * meaning append, matching the flag of updateTable.
	 */
	abstract public void loadData(boolean clearOldData);	

	private void initControls() {
		customizedAction.setGraphic(ResourceHelper.getImageView("plus_20.png"));
		customizedAction.setBackground(Background.EMPTY);
		customizedAction.setOnAction(event -> {
			customizedAction();
		});
		// Hidden by default; a subclass can show it through the protected field and override
		// customizedAction.
		customizedAction.setVisible(false);

		refresh.setGraphic(ResourceHelper.getImageView("reload_20.png"));
		refresh.setBackground(Background.EMPTY);
		refresh.setOnAction(event -> {
			refresh();
		});

		loadMore.setGraphic(ResourceHelper.getImageView("more_20.png"));
		loadMore.setBackground(Background.EMPTY);
		loadMore.setOnAction(event -> {loadMore();});
		
		// A change listener fires only on change, so the initial true value leaves the button
		// enabled.
		hasMoreItems.addListener((ChangeListener<? super Boolean>) (ob, old, v)->{			
			loadMore.setDisable(!v);
		});

		header.setPadding(new Insets(0, 10, 0, 10));
		header.setAlignment(Pos.CENTER_LEFT);
		Region region1 = new Region();
		// The growing spacer pushes the three buttons to the right edge.
		HBox.setHgrow(region1, Priority.ALWAYS);
		header.getChildren().addAll(title, region1, customizedAction, refresh, loadMore);

		footer.setPadding(new Insets(5));
		loadNotification.setPadding(new Insets(0, 0, 0, 10));
		footer.getChildren().add(loadNotification);
		footer.setAlignment(Pos.CENTER_LEFT);		

		setupBusyIndicator();
	}

	protected synchronized void customizedAction() {
		logger.debug("customizedAction clicked");
	}

	public synchronized void  refresh() {
		if(isBusy()) {
			logger.debug("Loading in progress.");
			return;
		}		

		// Ignored while busy, so a reload cannot overlap a running load.
		setPageNumber(0);
		loadData(true);
	}	

	public synchronized void load() {
		if(isBusy()) {
			logger.debug("Loading in progress.");
			return;
		}

		// load only fills an empty table; if rows exist, the user must use refresh to reload.
		if(table.getItems().size() > 0) {
			logger.debug("Already loaded.");
			return;
		}

		setPageNumber(0);
		loadData(true);
	}

	public synchronized void loadMore() {
		if(isBusy()) {
			logger.debug("Loading in progress.");
			return;
		}

		if(!this.hasMoreItems.get()) {
			logger.debug("No more items.");
			return;
		}

		// Advanced before loading, though updateTable later overwrites it from the row count.
		pageNumber++;

		loadData(false);
	}	

	public Node createLayout() {
		setPageNumber(0);

		colsMap.clear();
		// A fresh table on each call drops all previous rows, so the panel is empty after
		// createLayout.
		table = new TableView<T>();
		table.getColumns().clear();

		double[] colWidths = getColumnWidths();
		String[]props = getColumns();
		int i = 0;
		for(String prop: props) {
			TableColumn<T, String> col = new TableColumn<T, String>();	
			col.setCellValueFactory(new PropertyValueFactory<T, String>(prop));
			// The widths array may be null or shorter than the columns; extra columns get no
			// minimum width.
			if(colWidths != null && colWidths.length > i) {
				col.setMinWidth(colWidths[i]);
			}
			table.getColumns().add(col);			
			colsMap.put(prop, col);
			i++;
		}		

		// Runs after the columns are built, so their headers receive localized text.
		this.setText();		

		view.getChildren().clear();
		view.setCenter(table);
		view.setTop(header);
		view.setBottom(footer);

		base.getChildren().clear();
		// The overlay sits above the view in the stack, so while visible it covers the table.
		base.getChildren().addAll(view, busyIndicatorView);

		return base;
	}	

	private void setupBusyIndicator() {
		progressInd.setMinSize(50.0, 50.0);
		progressInd.setPrefSize(50.0, 50.0);
		progressInd.setMaxSize(50.0, 50.0);
		busyIndicatorView.setCenter(progressInd);
		// Visibility is bound to busy, so setVisible cannot be called on it directly; setBusy
		// toggles it.
		busyIndicatorView.visibleProperty().bind(busy);

		view.setEffect(null);
		busy.addListener((ChangeListener<? super Boolean>) (obj, old, v)->{			
			if(v) {
				view.setEffect(new GaussianBlur());
			}
			else {
				view.setEffect(null);
			}
		});
	}

	/**
	 * The offset is the loaded row count, so the next query starts after the rows already shown,
	 * whatever the page number says.
	 */
	public int getOffset() {
		return table.getItems().size();
	}

	public int getLimit() {
		return getPageSize();
	}

	@Override
	public void setText() {
		title.setText(TextHelper.get(this.getTitle()));

		Tooltip refreshTT = new Tooltip();
		refreshTT.setText(TextHelper.get("refresh"));
		refresh.setTooltip(refreshTT);
		
		Tooltip moreTT = new Tooltip();
		moreTT.setText(TextHelper.get("loadMore"));
		loadMore.setTooltip(moreTT);

		for(String key : this.colsMap.keySet()) {
			colsMap.get(key).setText(TextHelper.get(key));
		}

		table.getItems().forEach(item->{
			item.setText();
		});

		updateLoadNotification();		
	}

	private void updateLoadNotification() {
		final int size = table.getItems().size();
		if(size > 0) {
			// The message key takes the row count as its argument; an empty table shows no text.
			this.loadNotification.setText(TextHelper.get("msgDataLoaded", size));
		}	
		else {
			this.loadNotification.setText("");
		}
	}

	public void updateTable(ObservableList<T> items, boolean clearOldData) {
		// Null is ignored and leaves both the rows and the page number unchanged.
		if(items == null) {
			return;
		}

		if(clearOldData) {
			table.getItems().setAll(items);
		}
		else {
			table.getItems().addAll(items);
		}

		calculatePageNumber();
		updateLoadNotification();
	}

	public void clearTable() {
		table.getItems().clear();

		calculatePageNumber();
		updateLoadNotification();
	}

	private void calculatePageNumber() {
		int size = table.getItems().size();
		if(pageSize > 0) {
			// Integer division: 45 rows with a page size of 20 gives page 2. setPageSize never
			// stores zero or less, so the guard only protects the division.
			pageNumber = size / pageSize;
		}
	}

	public boolean isBusy() {		
		return this.busy.get();
	}

	public void setBusy(boolean busy) {
		this.busy.set(busy);
	}

	public ReadOnlyBooleanProperty busyProperty() {
		return this.busy;
	}	

	@Override
	public void setPageNumber(int pageNumber) {
		// Negative values are ignored and the old page number is kept.
		if(pageNumber >= 0) {
			this.pageNumber = pageNumber;
		}
	}

	@Override
	public int getPageNumber() {
		return this.pageNumber;
	}

	@Override
	public void setPageSize(int pageSize) {
		if(pageSize > 0) {
			this.pageSize = pageSize;
		}
	}

	@Override
	public int getPageSize() {		
		return this.pageSize;
	}
}
