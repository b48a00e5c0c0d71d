/*
 * Shared horizontal bar that shows a slash-separated folder path as one button per segment.
 * Clicking a button goes to the path up to and including that segment. setPath rebuilds every
 * button under locker, the same lock that guards creating the single instance. The first button
 * gets a localized root title that is refreshed on locale change, and getRootFolderType maps the
 * first segment to a FolderType.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.util.StringUtil;
import com.belvivik.vault.MainUI;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.document.FolderType;
import com.belvivik.vault.i18n.LocaleChangeListener;
import com.belvivik.vault.i18n.ResourceBundleManager;
import com.belvivik.vault.i18n.TextHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BreadcrumbBar extends HBox implements LocaleChangeListener {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(BreadcrumbBar.class);

	private String path = "";
	private String deliminator = "/";
	private List<Button> buttons = new LinkedList<>();

	private static Object locker = new Object();
	/**
	 * Volatile so that the unlocked null check in getInstance sees a fully built bar.
	 */
	private static volatile BreadcrumbBar instance;
	
	public static BreadcrumbBar getInstance() {
		if (instance == null) {
			synchronized (locker) {
				if (instance == null) {
					instance = new BreadcrumbBar();
				}
			}
		}
		
		return instance;
	}

	private BreadcrumbBar() {
		super(0);
		getStyleClass().setAll("breadcrumb-bar");
		setFillHeight(true);
		setAlignment(Pos.CENTER_LEFT);
		// Registers for locale changes so that the root button's title can be translated again.
		ResourceBundleManager.getInstance().addListener(this);
	}

	public String getPath() {
		return path;
	}

	public FolderType getRootFolderType() {
		logger.debug("breadcrumb path:{}", this.path);
		// String.split drops trailing empty parts: "" gives [""] (Document), "Inbox/a" gives
		// ["Inbox","a"] (Inbox), and "/" gives an empty array, which falls to the else branch.
		String[] pathNames = path.split(deliminator);
		if (pathNames.length > 0) {
			logger.debug("breadcrumb root path:{}", pathNames[0]);
			if (pathNames[0].equals("")) {
				return FolderType.Document;
			}
			if (pathNames[0].equals("Inbox")) {
				return FolderType.Inbox;
			}
			if (pathNames[0].equals("Outbox")) {
				return FolderType.Outbox;
			}
			if (pathNames[0].equals("Search")) {
				return FolderType.Search;
			}
		}
		else {
			// Reached only when the path holds nothing but delimiters, so it is compared whole
			// with the root names.
			if (path.equals(DocumentFactory.DOCUMENTS_ROOT_NAME)) {
				return FolderType.Document;
			}
			if (path.equals(DocumentFactory.INBOX_ROOT_NAME)) {
				return FolderType.Inbox;
			}
			if (path.equals(DocumentFactory.OUTBOX_ROOT_NAME)) {
				return FolderType.Outbox;
			}
			if (path.equals(DocumentFactory.SEARCH_ROOT_NAME)) {
				return FolderType.Search;
			}
		}

		// An unknown first segment, or a delimiter-only path matching no root name, gives Invalid.
		return FolderType.Invalid;
	}

	public void setPath(String path) {
		// Null or empty paths are ignored, which keeps the current buttons.
		if ( StringUtil.isNullOrEmpty(path)) {
			return;
		}

		synchronized (locker) {
			logger.debug("breadcrumb path:{}", path);
			this.path = path;
			this.buttons.clear();
			
			String[] pathNames = path.split(deliminator);
			// A path made only of delimiters, such as "/", produces a single My Documents button
			// with no action.
			if (pathNames.length == 0) {
				//my documents
				logger.debug("Building my documents button.");
				Button button = new Button();
				button.setMaxHeight(Double.MAX_VALUE);
				button.setText(TextHelper.get("titleMyDocuments"));
				this.buttons.clear();
				this.buttons.add(button);
			} else {
				StringBuilder sb = new StringBuilder();
				for(final String name : pathNames) {
					// Builds the cumulative path for each button: "Inbox/a/b" gives buttons for
					// "Inbox", "Inbox/a" and "Inbox/a/b".
					if (sb.length() > 0) {
						sb.append(this.deliminator);
					}
					sb.append(name);
					final String currentPath = sb.toString();
					logger.debug("currentPath: {}", currentPath);
					Button button = new Button();
					button.setMaxHeight(Double.MAX_VALUE);
					button.setText(name);
					button.setOnAction(new EventHandler<ActionEvent>() {
						@Override public void handle(ActionEvent event) {
							String path = currentPath;
							// A single-segment path gets a trailing slash, for example "Inbox"
							// becomes "Inbox/"; no navigation happens when the result equals
							// SEARCH_ROOT_NAME.
							if ( !path.contains("/")) {
								path += "/";
							}
							logger.debug("path: {} => {}", currentPath, path);
							if ( !path.equals(DocumentFactory.SEARCH_ROOT_NAME)) {
								MainUI.getInstance().goToSubFolder(path);
							}
						}
					});
					this.buttons.add(button);
				}
			}

			// One button gets "only-button"; otherwise, for example with three, the classes are
			// first, middle and last in order.
			if (this.buttons.size() == 1) {
				this.buttons.get(0).getStyleClass().setAll("button", "only-button");
			} else {
				int counter = 0;
				int total = this.buttons.size();
				for(Button button : this.buttons) {
					if (counter == 0) {
						button.getStyleClass().setAll("button", "first-button");
					} else if (counter == total - 1) {
						button.getStyleClass().setAll("button", "last-button");
					} else {
						button.getStyleClass().setAll("button", "middle-button");
					}
					counter ++;
				}
			}

			// Overwrites the first button's raw segment name with the localized root title.
			setRootFolderText();
			
			// Children are swapped only after all buttons are built, so the bar never shows a
			// partial list.
			this.getChildren().clear();
			this.getChildren().addAll(buttons);
		}
	}

	/**
	 * Expects setPath to have built at least one button, because it writes into buttons.get(0).
	 */
	private void setRootFolderText() {
		String[] pathNames = path.split(deliminator);
		Button button = this.buttons.get(0);
		if (pathNames.length == 0 || StringUtil.isNullOrEmpty(pathNames[0])) {
			button.setText(TextHelper.get("titleMyDocuments"));
		} else {
			if (pathNames[0].equals("Inbox")) {
				button.setText(TextHelper.get("titleInbox"));
			} else if (pathNames[0].equals("Outbox")) {
				button.setText(TextHelper.get("titleOutbox"));
			} else if (pathNames[0].equals("Search")) {
				button.setText(TextHelper.get("titleSearch"));
			} else {
				button.setText(pathNames[0]);
			}
		}
	}

	/**
	 * Only the root button is translated again; the other buttons show folder names taken from the
	 * path.
	 */
	@Override
	public void localeChanged(Locale oldLocale, Locale newLocale) {
		setRootFolderText();
	}
}
