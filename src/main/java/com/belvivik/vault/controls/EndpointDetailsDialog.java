/*
 * Shows a dialog with three wrapping labels describing an endpoint: its description and asset tag,
 * its type and registration, and its validity dates. createContent builds the labels and then
 * calls setText, which fills them from localized templates, or blanks them when no endpoint was
 * given.
 */
package com.belvivik.vault.controls;

import com.belvivik.coreproxy.ws.data.EndpointInfo;
import com.belvivik.vault.dialog.Dialog;
import com.belvivik.vault.dialog.DialogParameter;
import com.belvivik.vault.dialog.DialogSource;
import com.belvivik.vault.i18n.TextHelper;

import java.util.Date;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Dialog showing the details of an endpoint.
 *
 */
public class EndpointDetailsDialog extends Dialog {
    private static final long serialVersionUID = 1L;

    /**
     * Created in createContent; setText writes to them, so it relies on createContent having run
     * first.
     */
    private Label descriptionLabel;
    private Label typeLabel;
    private Label validDatesLabel;

    private EndpointInfo ep;

    /**
     * Constructor, set the endpoint to show.
     *
     * @param source
     * @param ep
     */
    public EndpointDetailsDialog(DialogSource source, EndpointInfo ep) {
        super(new DialogParameter(source, "endpointDetailsTitle"));

        this.ep = ep;
        // The dialog only presents information, so no cancel action is offered.
        setCancelButtonVisible(false);
    }

    /**
     * Null becomes an empty string, so a missing date leaves its slot in the template blank;
     * otherwise Date.toString formats it in the default time zone.
     */
    private String getDateString(Date date) {
        if (date == null) {
            return "";
        }

        return date.toString();
    }

    @Override
    protected Node createContent() {
        VBox layout = new VBox();
        layout.setPadding(new Insets(10.0));
        layout.setSpacing(8.0);

        descriptionLabel = new Label();
        // Wrapping with a 100-pixel minimum width lets long localized text spread over several
        // lines.
        descriptionLabel.setWrapText(true);
        descriptionLabel.setMinWidth(100.0);

        typeLabel = new Label();
        typeLabel.setWrapText(true);
        typeLabel.setMinWidth(100.0);

        validDatesLabel = new Label();
        validDatesLabel.setWrapText(true);
        validDatesLabel.setMinWidth(100.0);

        setText();
        layout.getChildren().addAll(descriptionLabel, typeLabel, validDatesLabel);

        return layout;
    }

    /**
     * Set text based on current locale
     */
    @Override
    protected void setText() {
        // Inherited texts are refreshed first, then the endpoint labels.
        super.setText();

        // A null endpoint clears all three labels instead of filling the templates.
        if (this.ep == null) {
            this.descriptionLabel.setText("");
            this.typeLabel.setText("");
            this.validDatesLabel.setText("");
        } else {
            // Each label fills a localized template with two values taken from the endpoint.
            this.descriptionLabel.setText(
                    TextHelper.get("endpointDetailsDescription",
                            this.ep.getDescription(), this.ep.getAssetTag()));

            this.typeLabel.setText(
                    TextHelper.get("endpointDetailsType",
                            this.ep.getEndpointType(),
                            this.ep.getRegistration()));

            this.validDatesLabel.setText(
                    TextHelper.get("endpointDetailsValidDates",
                            getDateString(this.ep.getValidFrom()),
                            getDateString(this.ep.getExpiry())));
        }
    }
}
