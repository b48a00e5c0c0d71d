/*
 * Shows a confirmation dialog holding a single wrapped message asking the user to confirm signing
 * out.
 */
package com.belvivik.vault.controls;

import com.belvivik.vault.dialog.Dialog;
import com.belvivik.vault.dialog.DialogParameter;
import com.belvivik.vault.i18n.TextHelper;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class SignoutDialog extends Dialog
{
  private static final long serialVersionUID = 1L;

  private Label messageLabel;

  public SignoutDialog()
  {
    super(new DialogParameter("promptSignoutTitle"));
  }

  @Override
  protected Node createContent()
  {
    VBox vBox = new VBox();
    vBox.setPadding(new Insets(10));
    vBox.setSpacing(8);

    messageLabel = new Label();
    messageLabel.setWrapText(true);
    messageLabel.setMinWidth(100);
    // setText is called only after messageLabel exists, because the override writes the message
    // into it.
    setText();

    vBox.getChildren().addAll(messageLabel);

    return vBox;
  }

  @Override
  protected void setText()
  {
    super.setText();

    messageLabel.setText(TextHelper.get("msgSignoutConfirmation"));
  }
}
