/*
 * Builds the placeholder help shown in an empty folder view. For a top-level folder with no
 * documents it returns a Label whose localized text is chosen by the folder's type; in every other
 * case it returns null, so the caller shows nothing.
 */
package com.belvivik.vault.util;

import com.belvivik.vault.SubFolder;
import com.belvivik.vault.document.FolderType;
import com.belvivik.vault.document.FolderTypeHelper;
import com.belvivik.vault.i18n.TextHelper;

import javafx.scene.Node;
import javafx.scene.control.Label;

public class ContextHelpFactory {

    public static Node getContextHelp(SubFolder folder) {
        if (folder == null)
            return null;

        // show message only on top level folders
        boolean topLevel = (folder.getName().split("/").length <= 1);
        if (!topLevel)
            return null;

        // skip if it has items
        int itemCount = folder.getModel().getDocumentCount();
        if (itemCount > 0)
            return null;

        String msgKey = "";
        FolderType folderType = FolderTypeHelper.getFolderType(folder.getName());
        switch (folderType)
        {
            case Inbox:
                msgKey = "inboxContextHelp";
                break;

            case Outbox:
                msgKey = "outboxContextHelp";
                break;

            case Document:
                msgKey = "documentContextHelp";
                break;

            case Search:
                msgKey = "searchContextHelp";
                break;

            // Any other folder type has no help text, so null is returned instead of an empty
            // label.
            default:
                return null;
        }
        Label helpMsg = new Label(TextHelper.get(msgKey));
        return helpMsg;
    }
}
