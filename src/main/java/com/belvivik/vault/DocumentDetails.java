/*
 * A single shared JavaFX tab pane that shows one selected document in four tabs: details,
 * revisions, history and signing. setSelectedDoc hands the document to each view, selects the
 * first tab and rebuilds every tab's content through createLayout. The tab selection listener then
 * loads the history and signing views only when their tabs are chosen. Locale changes arrive
 * through localeChanged, which relabels the tabs, the document and all four views.
 */
package com.belvivik.vault;

import com.belvivik.vault.controls.DocumentHistoryView;
import com.belvivik.vault.controls.DocumentInfoView;
import com.belvivik.vault.controls.DocumentNode;
import com.belvivik.vault.controls.DocumentRevisionsView;
import com.belvivik.vault.controls.DocumentSigningView;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.i18n.LocaleChangeListener;
import com.belvivik.vault.i18n.ResourceBundleManager;
import com.belvivik.vault.i18n.TextHelper;

import java.util.Locale;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Side;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentDetails extends TabPane implements LocaleChangeListener {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(DocumentDetails.class);
	private Document selectedDoc;
	
	private DocumentRevisionsView revisionsView = new DocumentRevisionsView();
	private DocumentInfoView infoView = new DocumentInfoView();
	private DocumentHistoryView historyView = new DocumentHistoryView();
	private DocumentSigningView signingView = new DocumentSigningView();
	
	private Tab detailsTab = new Tab();
	private Tab revisionsTab = new Tab();
	private Tab historyTab = new Tab();
	private Tab signingTab = new Tab();
	
	private static Object lock = new Object();
	private static volatile DocumentDetails instance;
	/**
	 * The outer null check skips locking once the instance exists; the inner check stops two
	 * threads that both saw null from each building one; volatile makes the published instance
	 * visible only after its construction completes.
	 */
	public static DocumentDetails getInstance(){
		if (instance == null){
			synchronized (lock){
				if (instance == null){
					instance = new DocumentDetails();
				}
			}
		}
		return instance;
	}
	
	
	public Document getSelectedDoc() {
		return selectedDoc;
	}
	public void setSelectedDoc(Document selectedDoc, DocumentNode docNode, SubFolder parentSubFolder) {
		// A null document is logged and ignored, so the previous document and the views' contexts
		// stay as they were.
		if (selectedDoc == null){
			logger.error("Selected doc cannot be null/empty.");
			return;
		}
		
		this.selectedDoc = selectedDoc;

		revisionsView.setContext(parentSubFolder, selectedDoc);
		infoView.setContext(selectedDoc);
		historyView.setContext(selectedDoc);
		signingView.setContext(parentSubFolder, selectedDoc);
		

		// The details tab at index 0 triggers no loading, so switching to it does no view work;
		// content is then rebuilt for the new context.
		getSelectionModel().select(0);
		createLayout();
	}
	
	private DocumentDetails() {
        // The single instance stays registered with the bundle manager, so every later locale
        // change reaches localeChanged.
        ResourceBundleManager.getInstance().addListener(this);
		
		this.setPrefSize(400, 400);
		setSide(Side.TOP);
		setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);

        getTabs().addAll(
            detailsTab, revisionsTab, historyTab, signingTab
        );
        
        // History and signing load only when their tab is selected; revisions calls loadMore on
        // every selection, so each return to that tab asks for further revisions.
        getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Tab>() {
			@Override
			public void changed(ObservableValue<? extends Tab> observable, Tab oldTab, Tab newTab) {
				logger.debug("Tab selection changed {} => {}", oldTab.getText(), newTab.getText());
				if (newTab == historyTab) {
					historyView.load();
				}
				else if (newTab == signingTab) {
					signingView.load();
				}
				else if (newTab == detailsTab) {
					// DocumentInfoView does not provide an on-demand interface.
				}
				else if (newTab == revisionsTab) {
					// Load additional document revisions
					revisionsView.loadMore();
				}
			}
        });
	}
	
	public void createLayout(){
		// Labels are set before the four views build their layouts.
		setText();
		setDetailsTab();
		setRevisionsTab();
		setHistoryTab();
		setSignTab();
	}
	
	public void setEmptySelectedDoc() {
		// Only the field is replaced; the views keep the context of the last document passed to
		// setSelectedDoc.
		this.selectedDoc = new Document();
	}
	
	
	/*** Details Tab ***/
	
	private void setDetailsTab(){
		detailsTab.setContent(infoView.createLayout());
	}
	
	/*** Revisions Tab ***/
	
	private void setRevisionsTab(){
		revisionsTab.setContent(revisionsView.createLayout());
	}
	
	/*** History Tab ***/
	
	private void setHistoryTab(){
		historyTab.setContent(historyView.createLayout());
	}
	
	
	/*** Sign Tab ***/
	
	private void setSignTab() {
		signingTab.setContent(signingView.createLayout());
	}
	
	/*** Utility ***/
	public void setText(){
		detailsTab.setText(TextHelper.get("details"));
		revisionsTab.setText(TextHelper.get("revisions"));
		historyTab.setText(TextHelper.get("history"));
		signingTab.setText(TextHelper.get("sign"));
		
		// selectedDoc stays null until setSelectedDoc receives a document or setEmptySelectedDoc
		// runs, so the check guards the first locale change.
		if (selectedDoc != null){
			selectedDoc.updateText();
		}
		
		revisionsView.setText();
		infoView.setText();
		historyView.setText();
		signingView.setText();
	}


	@Override
	public void localeChanged(Locale oldLocale, Locale newLocale) {
		// Both locales are ignored; texts are reread through TextHelper.
		setText();
	}
}
