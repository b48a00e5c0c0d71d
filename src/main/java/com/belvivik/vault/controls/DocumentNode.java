/*
 * Contract for a UI node that displays one Document, can be selected and unselected, accepts
 * mouse-click and context-menu handlers, and carries the LocaleChangeListener and BusyIndicator
 * contracts.
 */
package com.belvivik.vault.controls;

import com.belvivik.vault.document.Document;
import com.belvivik.vault.i18n.LocaleChangeListener;

import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;

/**
 * Node that shows a document and can be selected.
 *
 */
public interface DocumentNode extends LocaleChangeListener, BusyIndicator {
    public void setContextMenu(ContextMenu menu);

    public ContextMenu getContextMenu();

    public Document getDocument();

    /**
     * Replaces the document this node displays.
     */
    public void setDocument(Document doc);

    public void setOnMouseClicked(EventHandler<? super MouseEvent> handler);

    public void setOnContextMenuRequested(
            EventHandler<? super ContextMenuEvent> handler);

    public void select();

    public void unselect();
}
