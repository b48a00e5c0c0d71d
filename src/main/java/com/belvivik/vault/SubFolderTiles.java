/*
 * Shows a folder's documents as a grid of tiles in one TilePane that createView returns and
 * onDocumentListChanged rebuilds. On each list change the pane is emptied and refilled in list
 * order. A document's node from the model is reused when one exists; otherwise a FileLabel is
 * created and registered. Selection changes are ignored by this view.
 */
package com.belvivik.vault;

import com.belvivik.vault.controls.DocumentNode;
import com.belvivik.vault.controls.FileLabel;
import com.belvivik.vault.document.Document;

import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.Background;
import javafx.scene.layout.TilePane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SubFolderTiles extends SubFolder {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(SubFolderTiles.class);

	/**
	 * Created once and returned by each createView call; tiles are spaced 8 apart both ways.
	 */
	private TilePane directChildFlow = new TilePane(8, 8);
	/**
	 * Serializes rebuilds so two list updates cannot interleave their clear and add steps on the
	 * same pane.
	 */
	private Object viewLock = new Object();

	public SubFolderTiles(Document document) {
		super(document);
	}

	public SubFolderTiles(String rootName) {
		super(rootName);
	}

	@Override
	public void onSelectionChanged(List<Document> selectedDocuments) {
	}

	@Override
	public void onDocumentListChanged(List<Document> documentList) {
		synchronized (viewLock) {

			logger.debug("Refresh UI for {} documents.", documentList.size());
			// Clearing first makes the tile order match the list and drops tiles for documents no
			// longer present.
			directChildFlow.getChildren().clear();
			for (Document document : documentList) {
				DocumentNode dnode = model.getDocumentNode(document);
				if (dnode == null) {
					// If the node is null, this is a document we haven't seen before...
					dnode = new FileLabel(document);
					// Registering the new node lets later rebuilds reuse it instead of creating
					// another.
					setDocumentNode(document, dnode);
				}
				// Refreshes a reused node with the latest document object.
				dnode.setDocument(document);
				// After the clear, this finds the node only if the list yields it twice, and the
				// check keeps it from being added a second time.
				if (!directChildFlow.getChildren().contains(dnode)) {
					// If parent doesn't yet contain this node, add it.
					directChildFlow.getChildren().add((Node) dnode);
					TilePane.setAlignment((Node) dnode, Pos.TOP_CENTER);
					TilePane.setMargin((Node) dnode, new Insets(10, 0, 10, 10));
				}
			}
		}
	}

	@Override
	public Node createView() {
		logger.debug("Creating tile view with {} documents.", model.getDocumentCount());
		directChildFlow.setPrefColumns(8);
		directChildFlow.setBackground(Background.EMPTY);
		return directChildFlow;
	}
}
