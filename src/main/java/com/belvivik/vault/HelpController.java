/*
 * Controller for a help panel whose hyperlinks each open an external address through
 * UrlHelper.launch, wired once in initialize. Seven links target fixed address constants, while
 * the contact link is built on each click from the logged-in user's name into a mail link.
 * Registering with ResourceBundleManager lets localeChanged relabel the heading and every link
 * with text from TextHelper when the language changes.
 */
package com.belvivik.vault;

import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.i18n.LocaleChangeListener;
import com.belvivik.vault.i18n.ResourceBundleManager;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.UrlHelper;

import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HelpController implements Initializable, LocaleChangeListener {
	private static final Logger logger = LogManager.getLogger(HelpController.class);
	private static final long serialVersionUID = 1L;
	
	public static double HELP_WIDTH = 500;
	public static double HELP_HEIGHT = 340;


    @FXML
    private Label helpLabel;

    @FXML
    private Hyperlink overviewLink;

    @FXML
    private Hyperlink menuHelpVideo1;

    @FXML
    private Hyperlink menuHelpVideo2;

    @FXML
    private Hyperlink menuHelpVideo3;

    @FXML
    private Hyperlink menuHelpUserManual;

    @FXML
    private Hyperlink menuHelpFAQ;

    @FXML
    private Hyperlink menuHelpConsole;

    @FXML
    private Hyperlink menuHelpContact;

    public static final String OVERVIEW_LINK = "https://site.apps-vendor.example/vault.html";

    public static final String VIDEO1_LINK = "http://youtu.be/tq7lMOuTWR4?list=PL9ECk3vL85aIA5h4zNsGU0LQcsXNUh7tH";

    public static final String VIDEO2_LINK = "http://youtu.be/m8la7a185YI?list=PL9ECk3vL85aIA5h4zNsGU0LQcsXNUh7tH";

    public static final String VIDEO3_LINK = "http://youtu.be/RNw1BxgeXxY?list=PL9ECk3vL85aIA5h4zNsGU0LQcsXNUh7tH";

    public static final String USERMANUAL_LINK = "https://site.apps-vendor.example/download/vault-quickguide.pdf";

    public static final String FAQ_LINK = "https://site.apps-vendor.example/vault.html#faq";

    public static final String CONSOLE_LINK = "https://service-vendor.example/console/";

	
    @Override
	public void initialize(URL arg0, ResourceBundle arg1) {
        ResourceBundleManager.getInstance().addListener(this);

        // These checks only run with assertions enabled (-ea); without them a missing fx:id shows
        // up as a NullPointerException in the setOnAction calls below.
        assert helpLabel != null : "fx:id=\"helpLabel\" was not injected: check your FXML file 'Help.fxml'.";
        assert overviewLink != null : "fx:id=\"overviewLink\" was not injected: check your FXML file 'Help.fxml'.";
        assert menuHelpVideo1 != null : "fx:id=\"menuHelpVideo1\" was not injected: check your FXML file 'Help.fxml'.";
        assert menuHelpVideo2 != null : "fx:id=\"menuHelpVideo2\" was not injected: check your FXML file 'Help.fxml'.";
        assert menuHelpVideo3 != null : "fx:id=\"menuHelpVideo3\" was not injected: check your FXML file 'Help.fxml'.";
        assert menuHelpUserManual != null : "fx:id=\"menuHelpUserManual\" was not injected: check your FXML file 'Help.fxml'.";
        assert menuHelpFAQ != null : "fx:id=\"menuHelpFAQ\" was not injected: check your FXML file 'Help.fxml'.";
        assert menuHelpConsole != null : "fx:id=\"menuHelpConsole\" was not injected: check your FXML file 'Help.fxml'.";
        assert menuHelpContact != null : "fx:id=\"menuHelpContact\" was not injected: check your FXML file 'Help.fxml'.";

        
        // Each handler reads its constant at click time and hands it to UrlHelper.launch; the
        // event itself is ignored.
        overviewLink.setOnAction(e -> {
			UrlHelper.launch(OVERVIEW_LINK);
		});
        menuHelpVideo1.setOnAction(e -> {
			UrlHelper.launch(VIDEO1_LINK);
		});
        menuHelpVideo2.setOnAction(e -> {
			UrlHelper.launch(VIDEO2_LINK);
		});
        menuHelpVideo3.setOnAction(e -> {
			UrlHelper.launch(VIDEO3_LINK);
		});
        menuHelpUserManual.setOnAction(e -> {
			UrlHelper.launch(USERMANUAL_LINK);
		});
        menuHelpFAQ.setOnAction(e -> {
			UrlHelper.launch(FAQ_LINK);
		});
        menuHelpConsole.setOnAction(e -> {
			UrlHelper.launch(CONSOLE_LINK);
		});
        // The contact address is computed per click rather than once here, so it carries the name
        // of whoever is logged in at that moment; TaskManager must hold a user credential by then.
        menuHelpContact.setOnAction(e -> {
			UrlHelper.launch(getContactLink());
		});
        
        // The FAQ link keeps its handler and still gets translated text in localeChanged, but
        // stays hidden, so it cannot be clicked unless made visible elsewhere.
        menuHelpFAQ.setVisible(false);
	}

	/**
	 * Builds a mailto link whose Subject parameter uses %20 for spaces; the username is appended
	 * as is, so user ana gives the subject Support%20for%20Vault:%20ana.
	 */
	private String getContactLink() {
		String username = TaskManager.getInstance().getUserCredential().getUsername();
		String emailLink = "mailto:support@service-vendor.example?Subject=";
		String emailSubj = "Support%20for%20Vault:%20" + username;
		
		String contactLink = emailLink + emailSubj;
		return contactLink;
	}
    
	@Override
	public void localeChanged(Locale oldLocale, Locale newLocale) {
		helpLabel.setText(TextHelper.get("help"));
		overviewLink.setText(TextHelper.get("menuHelpOverview"));
		menuHelpVideo1.setText(TextHelper.get("menuHelpVideo1"));	
		menuHelpVideo2.setText(TextHelper.get("menuHelpVideo2"));
		menuHelpVideo3.setText(TextHelper.get("menuHelpVideo3"));
		menuHelpUserManual.setText(TextHelper.get("menuHelpUserManual"));
		menuHelpFAQ.setText(TextHelper.get("menuHelpFAQ"));
		menuHelpConsole.setText(TextHelper.get("menuHelpConsole"));
		menuHelpContact.setText(TextHelper.get("menuHelpContact"));
	}
}
