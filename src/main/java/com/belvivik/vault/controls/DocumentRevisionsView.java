/*
 * Shows one document's revisions as a scrollable JavaFX panel, with one block per revision listing
 * its stored format items and the actions for each item. setContext stores the host folder view
 * and the document, and updateItems copies the document's revision list and item map and creates a
 * visibility property for each revision and item. createLayout then rebuilds the shared VBox
 * inside the scroll pane: a header, one grid per revision and a footer. Each item action (toggling
 * its lock, editing its description, deleting a format) and each reload (refresh, loadMore)
 * dispatches a ProxyTask through TaskManager, and the callback updates the model and redraws.
 * setText fills the shared label properties that every row is bound to, so rows already built
 * change language without being rebuilt.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.util.CollectionUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.ContextMenuHelper;
import com.belvivik.vault.ErrorDisplay;
import com.belvivik.vault.MainUI;
import com.belvivik.vault.SubFolder;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.common.TaskUtil;
import com.belvivik.vault.dialog.Confirm;
import com.belvivik.vault.dialog.Prompt;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.document.DocumentItem;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.ResourceHelper;
import com.belvivik.vaultcommon.enumeration.DocumentVersionStatus;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;
import com.belvivik.vaultproxy.ws.proxy.parameter.DeleteDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentItemsRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentItemsResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.UpdateDocumentRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Background;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds its controls, label properties and visibility maps as fields and reuses them on every
 * redraw, so callers can keep the Node returned by createLayout and still see later updates.
 */
public class DocumentRevisionsView
{
    private final static Logger logger = LogManager.getLogger(DocumentRevisionsView.class);

    /**
     * Sends description changes made from the edit icon in each item row.
     */
    private DocumentHelper documentHelper = new DocumentHelper();

    /**
     * The folder view hosting this panel. It is null until setContext runs. It is asked to
     * refreshGUI when an item's icons fail to load, and it loses the document from its model once
     * the last revision is deleted.
     */
    private SubFolder view;

    /** The document containing all the document items. */
    private Document doc;

    /** The revisions of this documents. */
    private List<Integer> revisions;

    /** The document items with revision number as the key of the map. */
    private Map<Integer, List<DocumentItem>> revisionItems;

    /** The revision visibility. */
    private Map<Integer, BooleanProperty> revisionVisibility = new HashMap<>();

    /** The document items visibility by the id of the items. */
    private Map<String, BooleanProperty> itemVisibility = new HashMap<>();

    /**
     * Cleared and refilled on each createLayout call and always set as the scroll pane's content,
     * so the same VBox instance carries every redraw.
     */
    private VBox revisionList = new VBox();
    private ScrollPane scrollpane = new ScrollPane();

    /**
     * Shared prefix texts for the revision rows. Every row label binds to one of these, so a
     * single setText call relabels all rows at once.
     */
    private StringProperty revisionLabelProperty = new SimpleStringProperty();
    private StringProperty creatorLabelProperty = new SimpleStringProperty();
    private StringProperty timestampLabelProperty = new SimpleStringProperty();
    private StringProperty sizeLabelProperty = new SimpleStringProperty();
    private StringProperty formatLabelProperty = new SimpleStringProperty();
    private StringProperty descriptionLabelProperty = new SimpleStringProperty();

    /**
     * Reused by createInfoLayout, which clears its children on each call. Its row and column
     * constraints are added only once, in initControls.
     */
    private GridPane detailsGrid = new GridPane();
    /**
     * Caption labels whose texts come only from setText. They stay empty until it has run.
     */
    private Label detailsTitle = new Label();
    private Label description = new Label();
    private Label owner = new Label();
    private Label accessRights = new Label();

    /**
     * Reused by buildHeader, which swaps in a new file name label on each call.
     */
    private HBox header = new HBox();

    /**
     * Cleared and centred on each layout and given no children, so it adds an empty row at the
     * bottom of the list.
     */
    private HBox footer = new HBox();
    /**
     * Disabled by refresh while a reload is in flight and enabled again by the task callback.
     */
    private Button refresh = new Button();

    /** How many items are requested in one load. */
    private static final int LOAD_SIZE = 20;

    /** In each round of loading request how many items are required. */
    private static final int BATCH_SIZE = 20;

    /** Is there any loading action currently? */
    private boolean isLoading = false;

    /**
     * Builds only the controls. doc and view stay null, so createLayout returns an empty scroll
     * pane until setContext is called.
     */
    public DocumentRevisionsView()
    {
        initControls();
    }

    public DocumentRevisionsView(SubFolder view, Document doc)
    {
        // updateItems touches only the maps and model fields, not any control, so running
        // setContext before initControls works.
        setContext(view, doc);
        initControls();
    }

    /**
     * Replaces the host view and document and rebuilds the visibility maps, but does not redraw.
     * Call createLayout afterwards to show the new document.
     */
    public void setContext(SubFolder view, Document doc)
    {
        this.view = view;
        this.doc = doc;

        updateItems();
    }

    /**
     * One-time setup of the shared controls' padding, grid constraints and refresh button. Calling
     * it again would add a second set of constraints to detailsGrid.
     */
    private void initControls()
    {
        header.setPadding(new Insets(0, 10, 0, 10));

        detailsGrid.setPadding(new Insets(0, 0, 0, 20));
        detailsGrid.setMaxWidth(380);

        // Three fixed 26 px rows. createInfoLayout uses rows 0 and 1 of them.
        for (int i = 0; i < 3; i++)
        {
            RowConstraints rc = new RowConstraints(26.0, 26.0, 26.0);
            detailsGrid.getRowConstraints().add(rc);
        }

        // Column 0 holds the name and owner lines (200 to 250 px, preferring 220). Column 1 is a
        // 10 px spacer. Column 2, at least 100 px, holds the rights icon strips.
        ColumnConstraints cc1 = new ColumnConstraints(200, 220, 250);

        ColumnConstraints cc2 = new ColumnConstraints();
        cc2.setMinWidth(10);
        cc2.setPrefWidth(10.0);
        cc2.setFillWidth(true);

        ColumnConstraints cc3 = new ColumnConstraints();
        cc3.setMinWidth(100);

        detailsGrid.getColumnConstraints().add(cc1);
        detailsGrid.getColumnConstraints().add(cc2);
        detailsGrid.getColumnConstraints().add(cc3);

        refresh.setGraphic(ResourceHelper.getImageView("reload_20.png"));
        refresh.setBackground(Background.EMPTY);
        // Clicking runs refresh(), which ignores the click while a load is already pending.
        refresh.setOnAction(actionEvent -> refresh());
    }

    /**
     * Syncs the fields with doc. revisionVisibility is rebuilt from scratch, while itemVisibility
     * keeps entries from earlier calls and only overwrites ids it sees again with a fresh true
     * property.
     */
    private void updateItems()
    {
        revisionVisibility.clear();

        if (doc != null)
        {
            // The fields point to whatever doc returns. deleteDocumentFormat later works on these
            // same references.
            revisions = doc.getRevisions();
            revisionItems = doc.getRevisionItems();

            if (revisions != null)
            {
                // Every known revision starts visible. A new property object is made on each call,
                // and buildRevisionView binds its grid to the object present at build time.
                revisions.forEach(revision -> revisionVisibility.put(revision, new SimpleBooleanProperty(true)));
            }

            if (revisionItems != null)
            {
                Iterator<Map.Entry<Integer, List<DocumentItem>>> it = revisionItems.entrySet().iterator();
                while (it.hasNext())
                {
                    List<DocumentItem> items = (it.next()).getValue();
                    for (DocumentItem item : items)
                    {
                        // Items that are null or have no id get no entry, so setItemVisibility is
                        // a no-op for them.
                        if (item != null && !StringUtil.isNullOrEmpty(item.getItemId()))
                        {
                            itemVisibility.put(item.getItemId(), new SimpleBooleanProperty(true));
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the panel content and returns the same scroll pane instance every time. Example:
     * revisions [3, 2] with items mapped only for 3 gives header, grid for revision 3, then
     * footer. Revision 2 is left out because it has no item list.
     */
    public Node createLayout()
    {
        scrollpane.setPadding(new Insets(20, 0, 0, 0));
        // Clearing first stops a repeated call, such as after refresh or delete, from appending
        // duplicate blocks.
        revisionList.getChildren().clear();
        scrollpane.setContent(revisionList);

        // Without a document only the empty list is shown, and no header or footer is built,
        // because both read from doc.
        if (doc == null)
        {
            return scrollpane;
        }

        Node headerNode = buildHeader();

        if (headerNode != null)
        {
            headerNode.prefHeight(revisionList.getWidth());
            revisionList.getChildren().add(headerNode);
        }

        // Both the revision list and the item map must exist. Grids appear in the order of doc's
        // revision list, not in key order of the map.
        if (revisions != null && revisionItems != null)
        {
            logger.debug("Has {} revisions.", revisions.size());

            for (Integer revision : revisions)
            {
                List<DocumentItem> docItems = revisionItems.get(revision);
                if (docItems != null)
                {
                    GridPane revisionGrid = buildRevisionView(revision, docItems);
                    revisionList.getChildren().add(revisionGrid);
                }
            }
        }

        Node footerNode = buildFooter();

        if (footerNode != null)
        {
            footerNode.prefHeight(revisionList.getWidth());
            revisionList.getChildren().add(footerNode);
        }

        return scrollpane;
    }

    /**
     * The file name label and its tooltip are bound to doc's file name, so a rename updates them
     * live. A long name is cut in the middle with an ellipsis.
     */
    private Node buildHeader()
    {
        Label l1 = new Label();
        l1.textProperty().bind(doc.fileNameProperty());
        l1.setTextOverrun(OverrunStyle.CENTER_ELLIPSIS);

        Tooltip tip = new Tooltip();
        tip.textProperty().bind(doc.fileNameProperty());
        l1.setTooltip(tip);

        // The filler takes all spare width, which pushes the refresh button to the right edge.
        Region hfiller = new Region();
        HBox.setHgrow(hfiller, Priority.ALWAYS);

        // The header box is shared, so its old children are replaced rather than appended to.
        header.getChildren().clear();
        header.getChildren().addAll(l1, hfiller, refresh);

        l1.setAlignment(Pos.TOP_LEFT);
        refresh.setAlignment(Pos.TOP_RIGHT);

        return header;
    }

    /**
     * Returns the shared footer after clearing it, which leaves it empty.
     */
    private Node buildFooter()
    {
        footer.getChildren().clear();
        footer.setAlignment(Pos.CENTER);

        return footer;
    }

    /**
     * Fills detailsGrid with the name and owner lines in column 0 (rows 0 and 1) and two strips of
     * rights icons in column 2. Each right is shown by a pair of icons in one cell: the full icon
     * is bound to the right and the light icon to its negation, so exactly one of the two is
     * visible.
     */
    private Node createInfoLayout()
    {
        detailsGrid.getChildren().clear();

        // One constraints object is shared by the name and owner grids, so both captions get the
        // same minimum width of 50 px.
        ColumnConstraints columnConstraints = new ColumnConstraints();
        columnConstraints.setMinWidth(50);

        GridPane l1 = new GridPane();
        l1.getColumnConstraints().add(columnConstraints);

        Label l2 = new Label();
        l2.textProperty().bind(doc.fileNameProperty());
        l2.setTextOverrun(OverrunStyle.CENTER_ELLIPSIS);

        Tooltip tip = new Tooltip();
        tip.textProperty().bind(doc.fileNameProperty());
        l2.setTooltip(tip);

        // The caption's text comes from setText. The value label next to it is bound to the file
        // name.
        l1.add(detailsTitle, 0, 0);
        l1.add(l2, 1, 0);

        detailsGrid.add(l1, 0, 0);

        GridPane l3 = new GridPane();
        l3.getColumnConstraints().add(columnConstraints);

        Label l4 = new Label();
        l4.textProperty().bind(doc.ownerProperty());
        l4.setTextOverrun(OverrunStyle.CENTER_ELLIPSIS);

        Tooltip tip2 = new Tooltip();
        tip2.textProperty().bind(doc.ownerProperty());
        l4.setTooltip(tip2);

        l3.add(owner, 0, 0);
        l3.add(l4, 1, 0);

        detailsGrid.add(l3, 0, 1);

        GridPane l5 = new GridPane();

        // Three fixed 26 px columns, one for each right icon in this strip: read, edit and export.
        for (int i = 0; i < 3; i++)
        {
            ColumnConstraints columnConstraints1 = new ColumnConstraints(26., 26., 26.);
            l5.getColumnConstraints().add(columnConstraints1);
        }
        RowConstraints rowConstraints = new RowConstraints();
        l5.getRowConstraints().add(rowConstraints);

        ImageView view0 = ResourceHelper.getImageView("view_16.png");
        view0.visibleProperty().bind(doc.readableProperty());
        // Only the full icon is wrapped in a Label so it can carry a tooltip. The light icon that
        // replaces it has none.
        Label label0 = new Label("", view0);
        label0.setTooltip(new Tooltip(TextHelper.get("rightsRead")));

        ImageView view1 = ResourceHelper.getImageView("view_light_16.png");
        view1.visibleProperty().bind(doc.readableProperty().not());

        l5.add(label0, 0, 0);
        // Both icons share cell (0, 0). Their complementary visible bindings decide which one
        // shows.
        l5.add(view1, 0, 0);

        ImageView edit0 = ResourceHelper.getImageView("edit_16.png");
        edit0.visibleProperty().bind(doc.writableProperty());
        Label elabel0 = new Label("", edit0);
        elabel0.setTooltip(new Tooltip(TextHelper.get("rightsEdit")));

        ImageView edit1 = ResourceHelper.getImageView("edit_light_16.png");
        edit1.visibleProperty().bind(doc.writableProperty().not());

        l5.add(elabel0, 1, 0);
        l5.add(edit1, 1, 0);

        ImageView export0 = ResourceHelper.getImageView("download_16.png");
        export0.visibleProperty().bind(doc.downloadableProperty());
        Label exportlabel0 = new Label("", export0);
        exportlabel0.setTooltip(new Tooltip(TextHelper.get("rightsExport")));

        ImageView export1 = ResourceHelper.getImageView("download_light_16.png");
        export1.visibleProperty().bind(doc.downloadableProperty().not());

        l5.add(exportlabel0, 2, 0);
        l5.add(export1, 2, 0);

        // The first strip goes in column 2, row 0, level with the name line.
        detailsGrid.add(l5, 2, 0);

        GridPane l6 = new GridPane();

        // The second strip gets the same fixed 26 px layout, for lock, delete and print.
        for (int i = 0; i < 3; i++)
        {
            ColumnConstraints columnConstraints1 = new ColumnConstraints(26., 26., 26.);
            l6.getColumnConstraints().add(columnConstraints1);
        }
        l5.getRowConstraints().add(new RowConstraints());

        ImageView lock0 = ResourceHelper.getImageView("lock_16.png");
        lock0.visibleProperty().bind(doc.lockableProperty());
        Label lockLabel0 = new Label("", lock0);
        lockLabel0.setTooltip(new Tooltip(TextHelper.get("rightsLock")));

        ImageView lock1 = ResourceHelper.getImageView("lock_light_16.png");
        lock1.visibleProperty().bind(doc.lockableProperty().not());

        l6.add(lockLabel0, 0, 0);
        l6.add(lock1, 0, 0);

        ImageView delete0 = ResourceHelper.getImageView("delete_16.png");
        delete0.visibleProperty().bind(doc.removableProperty());
        Label deleteLabel0 = new Label("", delete0);
        deleteLabel0.setTooltip(new Tooltip(TextHelper.get("rightsDelete")));

        ImageView delete1 = ResourceHelper.getImageView("delete_light_16.png");
        delete1.visibleProperty().bind(doc.removableProperty().not());

        l6.add(deleteLabel0, 1, 0);
        l6.add(delete1, 1, 0);

        ImageView print0 = ResourceHelper.getImageView("print_16.png");
        print0.visibleProperty().bind(doc.printableProperty());
        Label printLabel0 = new Label("", print0);
        printLabel0.setTooltip(new Tooltip(TextHelper.get("rightsPrint")));

        ImageView print1 = ResourceHelper.getImageView("print_light_16.png");
        print1.visibleProperty().bind(doc.printableProperty().not());

        l6.add(printLabel0, 2, 0);
        l6.add(print1, 2, 0);

        // The second strip goes in column 2, row 1, level with the owner line.
        detailsGrid.add(l6, 2, 1);

        return detailsGrid;
    }

    /**
     * Pushes localized texts into the captions, the refresh button and the shared row properties,
     * then asks each item to update its own texts. Every bound label changes at once, so this can
     * run before or after createLayout.
     */
    public void setText()
    {
        // Each caption gets a trailing ": " so the value label placed after it reads as "Name:
        // value".
        detailsTitle.setText(TextHelper.get("name") + ": ");
        description.setText(TextHelper.get("description") + ": ");
        owner.setText(TextHelper.get("owner") + ": ");
        accessRights.setText(TextHelper.get("accessRights") + ": ");

        Tooltip refreshTip = new Tooltip();
        refreshTip.setText(TextHelper.get("refreshRevisions"));
        refresh.setTooltip(refreshTip);
        // The refresh button shows the same localized text both as its label and as its tooltip.
        refresh.setText(TextHelper.get("refreshRevisions"));

        Tooltip loadMoreTip = new Tooltip();
        loadMoreTip.setText(TextHelper.get("loadMoreRevisions"));

        revisionLabelProperty.setValue(TextHelper.get("revision") + ": ");
        creatorLabelProperty.setValue(TextHelper.get("createdBy") + ": ");
        timestampLabelProperty.setValue(TextHelper.get("timestamp") + ": ");
        sizeLabelProperty.setValue(TextHelper.get("size") + ": ");
        formatLabelProperty.setValue(TextHelper.get("format") + ": ");
        descriptionLabelProperty.setValue(TextHelper.get("description") + ": ");

        if (doc != null)
        {

        }

        if (revisionItems != null)
        {
            // Items are reached through the current revisionItems map, so items added by a later
            // load only get their texts once setText runs again.
            revisionItems.values().forEach(docItems -> { docItems.forEach(docItem -> { docItem.updateText(); }); });
        }
    }

    /**
     * Builds one revision block. Row 0 holds the revision caption. Item k (starting at 0) uses row
     * 2k+1 for its content and row 2k+2 for a spacer label. Columns: 0 icons (80 to 100 px), 1 a
     * 12 px gap, 2 item details (200 to 250 px), 3 the remove icon. Example: two items fill rows 1
     * and 3, with spacers in rows 2 and 4.
     */
    private GridPane buildRevisionView(Integer revision, List<DocumentItem> docItems)
    {
        GridPane revisionGrid = new GridPane();
        // Hiding the revision through its property hides the whole block. The grid is not
        // unmanaged, so a hidden block still takes its space in the list.
        revisionGrid.visibleProperty().bind(revisionVisibility.get(revision));

        revisionGrid.setPadding(new Insets(0, 20, 20, 20));

        // A 28 px and 54 px pair of rows, added once per item below.
        RowConstraints[] rowConstraints = new RowConstraints[] { new RowConstraints(28.0, 28.0, 28.0), new RowConstraints(54., 54., 54.) };

        ColumnConstraints[] columnConstraints = new ColumnConstraints[] { new ColumnConstraints(80, 80, 100.), new ColumnConstraints(12, 12, 12.),
                new ColumnConstraints(200., 240., 250.), new ColumnConstraints(), new ColumnConstraints() };

        logger.debug("docItems size:{}", docItems.size());
        // For n items this adds 2n constraints, alternating 28, 54, 28, 54 and so on. Row 0 and
        // the spacer rows get 28 px and the item rows get 54 px. The last spacer row has no
        // constraint.
        for (int i = 0; i < docItems.size(); i++)
        {
            revisionGrid.getRowConstraints().addAll(rowConstraints);
        }
        revisionGrid.getColumnConstraints().addAll(columnConstraints);

        // The bound "Revision: " prefix comes first, then the fixed revision number.
        HBox l1 = new HBox();
        Label l2 = new Label(revision.toString());
        Label l3 = new Label();
        l3.textProperty().bind(revisionLabelProperty);
        l1.getChildren().addAll(l3, l2);

        GridPane.setHalignment(l1, HPos.LEFT);
        GridPane.setValignment(l1, VPos.TOP);
        revisionGrid.getChildren().add(l1);

        // i counts grid rows, not items. It grows by 2 for each item.
        int i = 0;
        for (DocumentItem docItem : docItems)
        {
            HBox icons = new HBox();
            icons.setSpacing(8);

            // The file icon opens the item's context menu. The icon path comes from the item
            // itself.
            ImageView fileIcon = ResourceHelper.getImageView(docItem.getFileIconPath());
            setupItemContextMenu(fileIcon, doc, docItem);

            // The status icon shows pending, locked or unlocked, as chosen by getItemIconName.
            ImageView statusIcon = ResourceHelper.getImageView(getItemIconName(docItem));

            // Pending items get no click handler, so their lock state cannot be toggled from here.
            // Only a primary click on a non-pending item toggles it.
            if (!docItem.isPending())
            {
                statusIcon.setOnMouseClicked((e) ->
                {
                    if (e.getButton() == MouseButton.PRIMARY)
                    {
                        lockUnlockItem(fileIcon, doc, docItem, statusIcon);
                    }
                });
            }

            logger.debug("icons.getChildren():{} statusIcon:{} fileIcon:{}", icons.getChildren(), statusIcon, fileIcon);

            // If either icon image could not be created, the row gets no icons and the host view
            // is asked to reload its file list. This branch needs view to be set.
            if (icons.getChildren() != null && statusIcon != null && fileIcon != null)
            {
                icons.getChildren().addAll(statusIcon, fileIcon);
            }
            else
            {
                logger.error("icons.getChildren() is null!");

                // Reload the file list
                view.refreshGUI();
            }

            // Data rows
            VBox itemBox = new VBox();

            // The creator line pairs the shared "Created by" caption with the item's bound creator
            // value.
            HBox creatorLine = new HBox();
            Label clabel = new Label();
            clabel.textProperty().bind(creatorLabelProperty);
            Label c1 = new Label();
            c1.textProperty().bind(docItem.creatorProperty());
            creatorLine.getChildren().addAll(clabel, c1);

            // The timestamp line shows the item's upload date, bound live.
            HBox timestampLine = new HBox();
            Label tslabel = new Label();
            tslabel.textProperty().bind(timestampLabelProperty);
            Label ts1 = new Label();
            ts1.textProperty().bind(docItem.uploadedDateProperty());
            timestampLine.getChildren().addAll(tslabel, ts1);

            // Size and format share one line, split by a one-space label: "Size: x Format: y".
            HBox contentLine = new HBox();

            Label cslabel = new Label();
            cslabel.textProperty().bind(sizeLabelProperty);

            Label cs1 = new Label();
            cs1.textProperty().bind(docItem.sizeProperty());

            Label split = new Label(" ");

            Label csflabel = new Label();
            csflabel.textProperty().bind(formatLabelProperty);

            Label csf1 = new Label();
            csf1.textProperty().bind(docItem.extensionProperty());

            contentLine.getChildren().addAll(cslabel, cs1, split, csflabel, csf1);

            // The description line is caption, text and edit icon, with a tooltip repeating the
            // full description.
            HBox descLine = new HBox();
            descLine.setSpacing(8);

            Label dlabel = new Label();
            dlabel.textProperty().bind(docItem.descriptionProperty());
            Tooltip tip1 = new Tooltip();
            tip1.textProperty().bind(docItem.descriptionProperty());
            dlabel.setTooltip(tip1);

            ImageView edit = ResourceHelper.getImageView("edit_grey_16.png");
            // A primary click opens a prompt titled for the file and revision. On OK, the entered
            // text is passed with doc and the item to documentHelper.updateDescription.
            edit.setOnMouseClicked((e) ->
            {
                if (e.getButton() == MouseButton.PRIMARY)
                {
                    // The file name is read at click time, so a rename after the layout was built
                    // is reflected in the prompt.
                    String currentName = doc.getFileName();

                    Prompt prompt = new Prompt("updateItemDescTitle", TextHelper.get("updateFileDescription", currentName, revision));
                    prompt.setOnOk((e1) ->
                    {
                        documentHelper.updateDescription(doc, docItem, prompt.getPromptResult());
                    });
                    prompt.show();
                }
            });
            GridPane.setHalignment(edit, HPos.CENTER);
            // The edit icon shows only while the document is writable, and follows that property
            // live.
            edit.visibleProperty().bind(doc.writableProperty());

            Label descLabel = new Label();
            descLabel.minWidth(50.);
            descLabel.textProperty().bind(descriptionLabelProperty);
            descLine.getChildren().addAll(descLabel, dlabel, edit);

            // The four detail lines stack vertically in column 2 of the item's row.
            itemBox.getChildren().addAll(creatorLine, timestampLine, contentLine, descLine);

            // Remove document format icon
            ImageView removeIcon = ResourceHelper.getImageView("delete_grey_16.png");
            // The delete-format icon shows only while the document is removable.
            removeIcon.visibleProperty().bind(doc.removableProperty());

            removeIcon.setOnMouseClicked((e) ->
            {
                if (e.getButton() == MouseButton.PRIMARY)
                {
                    // The confirm text is built at click time from the file name, revision and
                    // extension. The delete request is sent only if the user presses OK.
                    String msg = TextHelper.get("confirmDeleteFormat", doc.getFileName(), revision, docItem.getExtension());

                    Confirm confirm = new Confirm("promptDeleteVersionTitle", msg);
                    confirm.setOnOk((event) ->
                    {
                        deleteDocumentFormat(doc, docItem);
                    });
                    confirm.show();
                }
            });
            GridPane.setHalignment(removeIcon, HPos.LEFT);

            // The item's icons, details and remove icon sit in row i+1. With i = 0, 2, 4 that
            // gives rows 1, 3 and 5.
            GridPane.setConstraints(icons, 0, i + 1);
            GridPane.setConstraints(itemBox, 2, i + 1);
            GridPane.setConstraints(removeIcon, 3, i + 1);

            Label newline = new Label(" ");
            GridPane.setHalignment(newline, HPos.LEFT);
            GridPane.setValignment(newline, VPos.TOP);
            // The spacer label fills the row under the item, i+2, so items are kept apart.
            GridPane.setConstraints(newline, 0, i + 2);

            // This sets the caption's position again on each pass, always to row 0, column 0.
            GridPane.setConstraints(l1, 0, 0);

            // All four nodes of the item row are added to the revision grid together.
            revisionGrid.getChildren().addAll(icons, itemBox, removeIcon, newline);

            // Advances two rows: one for the item and one for its spacer.
            i = i + 2;
        }

        return revisionGrid;
    }

    /**
     * Returns without a handler if any argument is null. Otherwise the menu is built once from the
     * item's state at call time. Any mouse button selects the item on doc and then shows the menu
     * under the icon. It is called again after a lock change so the menu reflects the new state.
     */
    private void setupItemContextMenu(ImageView fileIcon, Document doc, DocumentItem docItem)
    {
        if (fileIcon == null || doc == null || docItem == null)
        {
            return;
        }

        ContextMenu menu = ContextMenuHelper.getInstance().getItemContextMenu(this, docItem);
        fileIcon.setOnMouseClicked((e) ->
        {
            doc.setSelectedItem(docItem);
            menu.show(fileIcon, Side.BOTTOM, 0, 0);
        });
    }

    /**
     * Pending wins over locked, which wins over unlocked. A null item gives a null name.
     */
    private String getItemIconName(DocumentItem docItem)
    {
        if (docItem == null)
        {
            return null;
        }

        if (docItem.isPending())
        {
            return DocumentFactory.PENDING_ICON_NAME;
        }

        if (docItem.isLocked())
        {
            return DocumentFactory.LOCK_ICON_NAME;
        }
        else
        {
            return DocumentFactory.UNLOCK_ICON_NAME;
        }
    }

    /**
     * Makes the same choice as getItemIconName but returns the Image, so an existing ImageView can
     * be updated in place after a lock toggle.
     */
    private Image getItemIcon(DocumentItem docItem)
    {
        if (docItem == null)
        {
            return null;
        }

        if (docItem.isPending())
        {
            return ResourceHelper.getImage(DocumentFactory.PENDING_ICON_NAME);
        }

        if (docItem.isLocked())
        {
            return ResourceHelper.getImage(DocumentFactory.LOCK_ICON_NAME);
        }
        else
        {
            return ResourceHelper.getImage(DocumentFactory.UNLOCK_ICON_NAME);
        }
    }

    /**
     * Toggles one item between LOCKED and NORMAL. The new status is applied locally before the
     * request is sent, the old status is restored if the server reports an error, and on success
     * the status icon and context menu are refreshed.
     */
    private void lockUnlockItem(ImageView fileIcon, Document doc, DocumentItem docItem, ImageView statusIcon)
    {
        UpdateDocumentRequest lockRequest = new UpdateDocumentRequest();
        // The document id comes from the item's own document, not from the doc argument.
        lockRequest.setDocumentId(docItem.getDocument().getDocumentId());
        lockRequest.setItemId(docItem.getItemId());

        // Saved so the optimistic change below can be undone in the failure branch.
        String originalStatus = docItem.getStatus();

        // A locked item is set back to NORMAL. Any other status is set to LOCKED.
        if (docItem.isLocked())
        {
            lockRequest.setStatus(DocumentVersionStatus.NORMAL.toString());
        }
        else
        {
            lockRequest.setStatus(DocumentVersionStatus.LOCKED.toString());
        }

        // Apply the requested status right away; it is reverted if the request fails
        docItem.setStatus(lockRequest.getStatus());

        // The document is marked busy until the callback clears it, on both success and failure.
        doc.setBusy(true);
        TaskManager.getInstance().dispatch(new ProxyTask(lockRequest)
        {
            @Override
            public void onCompleted(ServiceProxyResult result)
            {
                doc.setBusy(false);
                // A status of 0 counts as success. Any other value is shown as an error through
                // StatusCode.
                int status = TaskUtil.getStatus(result);

                if (status != 0)
                {
                    ErrorDisplay.showError("documentLockError", docItem.getDocument().getFullName(), StatusCode.toString(status));
                    // The icon was never changed before the request, so rolling back the status is
                    // enough on failure.
                    docItem.setStatus(originalStatus);
                }
                else
                {
                    ErrorDisplay.showNotification("documentLockResult", docItem.getDocument().getFullName(), docItem.getRevision());
                    logger.debug("Document lock status updated to:{}", docItem.getStatus());

                    // The icon is swapped only after the server confirms. The context menu is then
                    // rebuilt so its entries match the new lock state.
                    statusIcon.setImage(getItemIcon(docItem));
                    setupItemContextMenu(fileIcon, doc, docItem);
                }
            }
        });
    }

    /**
     * Shows or hides a whole revision block. Revisions without a property are ignored.
     */
    private void setRevisionVisibility(Integer revision, boolean visible)
    {
        BooleanProperty visibility = revisionVisibility.get(revision);
        if (visibility != null)
        {
            visibility.set(visible);
        }
    }

    /**
     * Changes an item's visibility property. Unknown or skipped ids are ignored.
     */
    private void setItemVisibility(String itemId, boolean visible)
    {
        BooleanProperty visibility = itemVisibility.get(itemId);
        if (visibility != null)
        {
            visibility.set(visible);
        }
    }

    /**
     * Deletes one format item of one revision. The item is hidden before the request is sent. On
     * success it is removed from the revision's list, the revision is dropped if that list becomes
     * empty, the panel is closed and the document removed from the folder model if no revision is
     * left, and the panel is redrawn. On failure an error is shown and the item is made visible
     * again.
     */
    public void deleteDocumentFormat(Document doc, DocumentItem item)
    {
        if (item == null || StringUtil.isNullOrEmpty(item.getItemId()))
        {
            logger.error("Item id is null or empty.");
            return;
        }

        String itemId = item.getItemId();
        // rev is unboxed here. It is boxed again as a map key for the lookup and for the request's
        // revision list.
        int rev = item.getRevision();

        // The list is looked up before the request is sent, and the callback changes this same
        // list.
        List<DocumentItem> items = revisionItems.get(rev);

        setItemVisibility(itemId, false);

        doc.setBusy(true);

        DeleteDocumentRequest request = new DeleteDocumentRequest();
        request.setOwner(doc.getOwner());
        request.setPath(doc.getRemotePath());
        request.setItemId(itemId);
        request.setDocumentId(doc.getDocumentId());
        request.setRevision(rev);
        request.setExtension(item.getExtension());

        // The request names the single revision of the item as the only revision to remove.
        List<Integer> revisionsToRemove = new ArrayList<>();
        revisionsToRemove.add(rev);

        request.setRevisions(revisionsToRemove);

        TaskManager.getInstance().dispatch(new ProxyTask(request)
        {
            @Override
            public void onCompleted(ServiceProxyResult result)
            {
                doc.setBusy(false);

                if (result != null && result.getStatus() == 0)
                {
                    ErrorDisplay.showNotification("documentsDeleteResult", 1, doc.getFullName());

                    // Finds items with the same id that are not locked. Example: one unlocked
                    // match gives a list of size 1, which is removed below. A locked match gives 0
                    // matches, so nothing is removed locally and the item is shown again, even
                    // though the server reported success.
                    List<DocumentItem> newItems = items.stream().filter(it -> it.getItemId().equals(itemId) && !it.isLocked()).collect(Collectors.toList());

                    if (newItems == null || newItems.size() != 1)
                    {
                        logger.warn("None or more than one document items have found to given itemid.");
                        setItemVisibility(itemId, true);

                        return;
                    }

                    // Removes that exact object from the revision's list.
                    items.remove(newItems.get(0));

                    if (items.isEmpty())
                    {
                        // A revision with no formats left is removed from the document.
                        doc.removeRevision(rev);

                        // If the document has no revisions left, the split pane is closed and the
                        // document is removed from the host view's model when one is set.
                        if (CollectionUtil.isNullOrEmpty(doc.getRevisions()))
                        {
                            // Close this panel
                            MainUI.getInstance().closeSplitPane();

                            // Update view
                            if (view != null && view.getModel() != null)
                            {
                                view.getModel().removeDocument(doc);
                            }
                        }
                    }
                    else
                    {
                        // A revision that still has items is made visible again.
                        setRevisionVisibility(rev, true);
                    }

                    // Redraws from the same revisions and revisionItems references. updateItems is
                    // not called here, so the visibility maps are not rebuilt.
                    createLayout();
                }
                else
                {
                    // A null result is reported with a fixed fallback status code instead of a
                    // server status.
                    int status = result == null ? 100007 : result.getStatus();
                    ErrorDisplay.showError("documentsDeleteError", doc.getFullName(), StatusCode.toString(status));
                    setItemVisibility(itemId, true);
                }
            }
        });
    }

    /**
     * Reloads the first page of items (offset 0, up to LOAD_SIZE = 20) and replaces everything the
     * document held. It returns at once if there is no document id or if a load is already
     * running.
     */
    public void refresh()
    {
        if (doc == null || StringUtil.isNullOrEmpty(doc.getDocumentId()))
        {
            return;
        }

        // Shares the isLoading flag with loadMore, so neither can start while the other's request
        // is in flight.
        if (isLoading)
            return;

        GetDocumentItemsRequest getItemRequest = new GetDocumentItemsRequest();
        getItemRequest.getCriteria().setDocumentId(doc.getDocumentId());
        getItemRequest.getCriteria().setOffset(0);
        getItemRequest.getCriteria().setLimit(LOAD_SIZE);

        ProxyTask loadItemsTask = new ProxyTask(getItemRequest)
        {
            @Override
            public void onCompleted(ServiceProxyResult result)
            {
                // Reset before the result is checked, so any outcome, including a null or
                // wrong-typed result, ends the loading state and re-enables the button.
                isLoading = false;
                refresh.setDisable(false);

                // Results of another type leave the current items and layout unchanged.
                if (result == null || !(result instanceof GetDocumentItemsResult))
                {
                    return;
                }

                GetDocumentItemsResult listingResult = (GetDocumentItemsResult) result;
                // A null item list changes nothing. An empty list clears all items and redraws an
                // empty panel.
                if (listingResult.getItems() != null)
                {
                    // Clear the original items
                    doc.clearRevisionItems();

                    // Add the retrieved items
                    for (DocumentItemInfo itemInfo : listingResult.getItems())
                    {
                        // Each returned record becomes a DocumentItem filed under its own revision
                        // number.
                        DocumentItem item = DocumentFactory.getInstance().getDocumentItem(doc, itemInfo);
                        doc.addRevisionItem(item.getRevision(), item);
                    }

                    // The document's summary fields are updated from its last item through
                    // DocumentFactory.
                    DocumentItem lastItem = doc.getLastItem();
                    DocumentFactory.getInstance().updateDocument(doc, lastItem);

                    logger.debug("Updated document and now we have {} revisions.", doc.getRevisions().size());

                    // updateItems must run before createLayout so the new grids bind to visibility
                    // properties that exist. setText then fills in texts, including those of the
                    // new items.
                    updateItems();
                    createLayout();
                    setText();
                }
            }
        };

        // The flag is set and the button disabled before dispatch, so the callback's reset always
        // comes after them.
        isLoading = true;
        refresh.setDisable(true);

        TaskManager.getInstance().dispatch(loadItemsTask);
    }

    /**
     * Loads the next page after the items already held and appends it without clearing. Example:
     * with 20 items held, the request asks for offset 20 and limit 20, which is items 20 to 39. It
     * does not disable the refresh button.
     */
    public void loadMore()
    {
        if (doc == null || StringUtil.isNullOrEmpty(doc.getDocumentId()))
        {
            return;
        }

        if (isLoading)
            return;

        GetDocumentItemsRequest getItemRequest = new GetDocumentItemsRequest();
        getItemRequest.getCriteria().setDocumentId(doc.getDocumentId());
        getItemRequest.getCriteria().setOffset(doc.getItemCount());
        getItemRequest.getCriteria().setLimit(LOAD_SIZE);

        ProxyTask loadItemsTask = new ProxyTask(getItemRequest)
        {
            @Override
            public void onCompleted(ServiceProxyResult result)
            {
                // Reset before the result is checked, so a failed or wrong-typed result still
                // allows later loads.
                isLoading = false;

                if (result == null || !(result instanceof GetDocumentItemsResult))
                {
                    return;
                }

                GetDocumentItemsResult listingResult = (GetDocumentItemsResult) result;
                if (listingResult.getItems() != null)
                {
                    // Add the retrieved items
                    for (DocumentItemInfo itemInfo : listingResult.getItems())
                    {
                        // New items are added to the existing revisions. A revision seen for the
                        // first time is created by addRevisionItem.
                        DocumentItem item = DocumentFactory.getInstance().getDocumentItem(doc, itemInfo);
                        doc.addRevisionItem(item.getRevision(), item);
                    }

                    DocumentItem lastItem = doc.getLastItem();
                    DocumentFactory.getInstance().updateDocument(doc, lastItem);

                    logger.debug("Updated document and now we have {} revisions.", doc.getRevisions().size());

                    // Redraws the same way as refresh: rebuild the maps, lay out, then relabel.
                    updateItems();
                    createLayout();
                    setText();
                }
            }
        };

        // Set before dispatch. A refresh or a second loadMore call is ignored until the callback
        // clears it.
        isLoading = true;

        TaskManager.getInstance().dispatch(loadItemsTask);
    }
}
