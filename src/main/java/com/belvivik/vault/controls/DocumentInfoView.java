/*
 * Builds a scrollable grid that shows the details of the current Document: name, remote path,
 * owner, revision, size, modification date, access rights, two rows of permission icons and an
 * editable description. setContext stores the document, createLayout rebuilds the grid contents
 * from it, and setText fills the caption labels from TextHelper. The value labels and icon
 * visibilities are bound to the document's JavaFX properties, so they follow later changes to that
 * document without a rebuild. The caption labels, the grid and the scroll pane are fields reused
 * across createLayout calls, while the value nodes are created anew on each call.
 */
package com.belvivik.vault.controls;

import com.belvivik.vault.dialog.Prompt;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.ResourceHelper;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Document info panel showing the details of the opened folder or document.
 */
public class DocumentInfoView {
    /**
     * Used only to trace context changes in setContext.
     */
    private static final Logger logger = LogManager.getLogger(DocumentInfoView.class);

    /**
     * Performs the description update when the user confirms the edit prompt.
     */
    private DocumentHelper documentHelper = new DocumentHelper();

    /**
     * The same scroll pane is returned by every createLayout call; only its content is replaced.
     */
    private ScrollPane scrollpane = new ScrollPane();
    private GridPane detailsGrid = new GridPane();

    /**
     * Document whose details are shown; may be null, in which case createLayout yields an empty
     * grid.
     */
    private Document doc;

    /**
     * Caption labels live in fields so setText can relabel them after they are placed in the grid;
     * their text stays empty until setText runs.
     */
    private Label detailsTitle = new Label();;
    private Label description = new Label();;
    private Label path = new Label();;
    private Label owner = new Label();;
    private Label lastRevision = new Label();;
    private Label size = new Label();;
    private Label accessRights = new Label();;
    private Label modified = new Label();;

    /**
     * Only used by createLayout to count rows: one fixed-height row constraint is added per entry,
     * eight in all.
     */
    private Node[] labels = new Node[] { detailsTitle, description, owner, path,
            lastRevision, size, accessRights, modified};

    public DocumentInfoView() {
    }

    public DocumentInfoView(Document doc) {
        this.setContext(doc);
    }

    /**
     * Only records the document; the grid shows it after the next createLayout call.
     */
    public void setContext(Document doc) {
        this.doc = doc;

        // Logs the file name, or null when the context is cleared.
        logger.trace("Document context changed: {}",
                (doc == null) ? doc : doc.getFileName());
    }

    public Node createLayout() {
        // Removing earlier children first keeps a repeated call from placing duplicate nodes in
        // the grid.
        detailsGrid.getChildren().clear();

        // With no document, the scroll pane gets the emptied grid and none of the bindings below
        // are made, since each of them reads doc.
        if (doc == null) {
            this.scrollpane.setContent(detailsGrid);
            return scrollpane;
        }

        detailsGrid.setPadding(new Insets(20, 20, 20, 20));

        // Min, preferred and max are all 24, so every constrained row is fixed at 24 pixels.
        RowConstraints rowConstraints = new RowConstraints(24, 24, 24);

        // Columns: 120 fixed for captions, 200 preferred and up to 240 for values, and 20 fixed
        // for the edit icon in the description row.
        ColumnConstraints[] columnConstraints = new ColumnConstraints[] {
                new ColumnConstraints(120, 120, 120), new ColumnConstraints(200, 200, 240),
                new ColumnConstraints(20, 20, 20) };
        for (int i = 0; i < labels.length; i++) {
            detailsGrid.getRowConstraints().add(rowConstraints);
        }

        detailsGrid.getColumnConstraints().addAll(columnConstraints);

        GridPane.setHalignment(detailsTitle, HPos.LEFT);

        Label fileNameValue = new Label();
        // Binding rather than copying keeps the text in step with later changes to the document's
        // file name.
        fileNameValue.textProperty().bind(doc.fileNameProperty());
        GridPane.setHalignment(fileNameValue, HPos.LEFT);

        GridPane.setHalignment(description, HPos.LEFT);

        Label descriptionValue = new Label();
        descriptionValue.textProperty().bind(doc.descriptionProperty());
        GridPane.setHalignment(descriptionValue, HPos.LEFT);

        ImageView editButton = ResourceHelper.getImageView("edit_grey_16.png");
        // Reacts only to a single primary-button click; right clicks and double clicks do nothing.
        editButton.setOnMouseClicked(e -> {
            if (e.getButton() == MouseButton.PRIMARY) {
                if (e.getClickCount() == 1) {
                    // The name is read at click time, so the prompt names the document as it is
                    // then, not as it was when the layout was built.
                    String fileName = doc.getFileName();
                    final Prompt prompt = new Prompt("updateItemDescTitle",
                            TextHelper.get("updateDocDescription", fileName));

                    // The entered text reaches documentHelper only when the prompt is confirmed.
                    prompt.setOnOk(value -> {
                        String input = prompt.getPromptResult();
                        documentHelper.updateDescription(doc, null, input);
                    });

                    prompt.show();
                }
            }
        });

        GridPane.setHalignment(editButton, HPos.CENTER);
        // The edit icon shows only while the document is writable.
        editButton.visibleProperty().bind(doc.writableProperty());

        GridPane.setHalignment(path, HPos.LEFT);

        Label pathValue = new Label();
        pathValue.textProperty().bind(doc.remotePathProperty());
        GridPane.setHalignment(pathValue, HPos.LEFT);

        GridPane.setHalignment(owner, HPos.LEFT);

        Label ownerValue = new Label();
        ownerValue.textProperty().bind(doc.ownerProperty());
        GridPane.setHalignment(ownerValue, HPos.LEFT);

        GridPane.setHalignment(lastRevision, HPos.LEFT);

        Label revisionValue = new Label();
        revisionValue.textProperty().bind(doc.revisionStringProperty());
        GridPane.setHalignment(revisionValue, HPos.LEFT);

        GridPane.setHalignment(size, HPos.LEFT);

        Label sizeValue = new Label();
        sizeValue.textProperty().bind(doc.sizeProperty());
        GridPane.setHalignment(sizeValue, HPos.LEFT);

        GridPane.setHalignment(modified, HPos.LEFT);

        Label modifiedValue = new Label();
        modifiedValue.textProperty().bind(doc.lastModifiedDateProperty());
        GridPane.setHalignment(modifiedValue, HPos.LEFT);

        GridPane.setHalignment(accessRights, HPos.LEFT);

        Label rightsValue = new Label();
        rightsValue.textProperty().bind(doc.rightsDescriptionProperty());
        GridPane.setHalignment(rightsValue, HPos.LEFT);

        // The tooltip repeats the rights description, so the full text can be read when the value
        // column cuts it off.
        Tooltip tooltip = new Tooltip();
        tooltip.textProperty().bind(doc.rightsDescriptionProperty());
        rightsValue.setTooltip(tooltip);

        // Document access rights panel
        GridPane accessPane = new GridPane();

        // Three fixed 26-pixel columns, one per permission: read, edit and export.
        for (int i = 0; i < 3; i++) {
            accessPane.getColumnConstraints().add(
                    new ColumnConstraints(26, 26, 26));
        }

        accessPane.getRowConstraints().add(new RowConstraints());

        // Each permission cell holds two stacked icons bound to a property and to its negation, so
        // exactly one is visible: the normal icon when the permission is granted, the light one
        // when it is not. The tooltip sits on the label wrapping the normal icon.
        final ImageView readIcon = ResourceHelper.getImageView("view_16.png");
        readIcon.visibleProperty().bind(doc.readableProperty());

        final Label read = new Label("", readIcon);
        read.setTooltip(new Tooltip(TextHelper.get("rightsRead")));

        accessPane.add(read, 0, 0);

        final ImageView readLightIcon = ResourceHelper.getImageView("view_light_16.png");
        readLightIcon.visibleProperty().bind(doc.readableProperty().not());

        accessPane.add(readLightIcon, 0, 0);

        final ImageView editIcon = ResourceHelper.getImageView("edit_16.png");
        editIcon.visibleProperty().bind(doc.writableProperty());

        final Label edit = new Label("", editIcon);
        edit.setTooltip(new Tooltip(TextHelper.get("rightsEdit")));

        accessPane.add(edit, 1, 0);

        final ImageView editLightIcon = ResourceHelper.getImageView("edit_light_16.png");
        editLightIcon.visibleProperty().bind(doc.writableProperty().not());

        accessPane.add(editLightIcon, 1, 0);

        final ImageView downloadIcon = ResourceHelper.getImageView("download_16.png");
        downloadIcon.visibleProperty().bind(doc.downloadableProperty());

        final Label download = new Label("", downloadIcon);
        download.setTooltip(new Tooltip(TextHelper.get("rightsExport")));

        accessPane.add(download, 2, 0);

        final ImageView downloadLightIcon = ResourceHelper.getImageView("download_light_16.png");
        downloadLightIcon.visibleProperty().bind(doc.downloadableProperty().not());

        accessPane.add(downloadLightIcon, 2, 0);

        // Second icon row using the same two-icon scheme for lock, delete and print, in columns 0
        // to 2.
        GridPane operationsPane = new GridPane();

        for (int i = 0; i < 3; i++) {
            operationsPane.getColumnConstraints().add(
                    new ColumnConstraints(26, 26, 26));
        }

        accessPane.getRowConstraints().add(new RowConstraints());

        final ImageView lockIcon = ResourceHelper.getImageView("lock_16.png");
        lockIcon.visibleProperty().bind(doc.lockableProperty());

        final Label lock = new Label("", lockIcon);
        lock.setTooltip(new Tooltip(TextHelper.get("rightsLock")));

        operationsPane.add(lock, 0, 0);

        final ImageView lockLightIcon = ResourceHelper.getImageView("lock_light_16.png");
        lockLightIcon.visibleProperty().bind(doc.lockableProperty().not());

        operationsPane.add(lockLightIcon, 0, 0);

        final ImageView deleteIcon = ResourceHelper.getImageView("delete_16.png");
        deleteIcon.visibleProperty().bind(doc.removableProperty());

        final Label delete = new Label("", deleteIcon);
        delete.setTooltip(new Tooltip(TextHelper.get("rightsDelete")));

        operationsPane.add(delete, 1, 0);

        final ImageView deleteLightIcon = ResourceHelper.getImageView("delete_light_16.png");
        deleteLightIcon.visibleProperty().bind(doc.removableProperty().not());

        operationsPane.add(deleteLightIcon, 1, 0);

        final ImageView printIcon = ResourceHelper.getImageView("print_16.png");
        printIcon.visibleProperty().bind(doc.printableProperty());

        final Label print = new Label("", printIcon);
        print.setTooltip(new Tooltip(TextHelper.get("rightsPrint")));

        operationsPane.add(print, 2, 0);

        final ImageView printLightIcon = ResourceHelper.getImageView("print_light_16.png");
        printLightIcon.visibleProperty().bind(doc.printableProperty().not());

        operationsPane.add(printLightIcon, 2, 0);

        // Rows 0 to 6 pair a caption in column 0 with its value in column 1; rows 7 and 8 hold the
        // two icon panes under the values; row 9 holds the description caption, its value and the
        // edit icon.
        GridPane.setConstraints(detailsTitle, 0, 0);
        GridPane.setConstraints(fileNameValue, 1, 0);
        GridPane.setConstraints(path, 0, 1);
        GridPane.setConstraints(pathValue, 1, 1);
        GridPane.setConstraints(owner, 0, 2);
        GridPane.setConstraints(ownerValue, 1, 2);
        GridPane.setConstraints(lastRevision, 0, 3);
        GridPane.setConstraints(revisionValue, 1, 3);
        GridPane.setConstraints(size, 0, 4);
        GridPane.setConstraints(sizeValue, 1, 4);
        GridPane.setConstraints(modified, 0, 5);
        GridPane.setConstraints(modifiedValue, 1, 5);
        GridPane.setConstraints(accessRights, 0, 6);
        GridPane.setConstraints(rightsValue, 1, 6);
        GridPane.setConstraints(accessPane, 1, 7);
        GridPane.setConstraints(operationsPane, 1, 8);
        GridPane.setConstraints(description, 0, 9);
        GridPane.setConstraints(descriptionValue, 1, 9);
        GridPane.setConstraints(editButton, 2, 9);

        // setConstraints above only records the cell for each node; a node is shown only once it
        // is added here.
        detailsGrid.getChildren().addAll(detailsTitle, fileNameValue, path,
                pathValue, owner, ownerValue, lastRevision, revisionValue, size,
                sizeValue, accessRights, rightsValue, modified, modifiedValue,
                accessPane, operationsPane, description, descriptionValue, editButton);

        this.scrollpane.setContent(detailsGrid);

        return this.scrollpane;
    }

    /**
     * Fills the caption texts for the current locale. createLayout does not call it, so it must
     * run at least once for captions to appear, and it can run again later without rebuilding the
     * grid.
     */
    public void setText() {
        detailsTitle.setText(TextHelper.get("title") + ": ");
        description.setText(TextHelper.get("description") + ": ");
        path.setText(TextHelper.get("path") + ":");
        owner.setText(TextHelper.get("owner") + ":");
        lastRevision.setText(TextHelper.get("lastRevision") + ": ");
        size.setText(TextHelper.get("size") + ":");
        accessRights.setText(TextHelper.get("accessRights") + ": ");
        modified.setText(TextHelper.get("lastModified") + ":");
    }
}
