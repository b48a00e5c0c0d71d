/*
 * Loads images and stylesheets from the classpath relative to the Vault class and puts them into
 * JavaFX controls and scenes. Image lookup takes a name, switches to a "_ZH" variant when the
 * default locale's display language is Chinese, and falls back to the default name if that variant
 * cannot be loaded. When nothing loads it returns an empty ImageView rather than null. Missing or
 * broken resources are logged as warnings instead of being thrown to the caller.
 */
package com.belvivik.vault.util;

import com.belvivik.common.util.StringUtil;
import com.belvivik.vault.Vault;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResourceHelper {
    private static final Logger logger = LogManager.getLogger(ResourceHelper.class);

    /**
     * Shows the active image. When an inactive image name is given, the button switches to that
     * image while the mouse is over it and back on exit. Each hover change loads the image again
     * and builds a new ImageView.
     */
    public static void setButtonImage(Button button, String activeImageName, String inActiveImageName) {
        if (button == null)
            return;

        // set default
        ImageView activeImageView = getImageView(activeImageName, activeImageName);
        button.setGraphic(activeImageView);

        if (StringUtil.isNullOrEmpty(inActiveImageName))
            return;

        button.setOnMouseEntered((MouseEvent e) -> {
            ImageView inactiveImageView = getImageView(inActiveImageName, inActiveImageName);
            button.setGraphic(inactiveImageView);
        });
        button.setOnMouseExited((MouseEvent e) -> {
            ImageView activeImageView1 = getImageView(activeImageName, activeImageName);
            button.setGraphic(activeImageView1);
        });
    }

    public static ImageView getImageView(String imageName) {
        return getImageView(imageName, imageName);
    }

    /**
     * Returns null only when both names are null or empty; otherwise the result is non-null,
     * though it may be an empty ImageView.
     */
    public static ImageView getImageView(String imageName, String defaultImageName) {
        if (StringUtil.isNullOrEmpty(imageName))
            imageName = defaultImageName;

        if (StringUtil.isNullOrEmpty(imageName))
            return null;

        // use language specific file
        String language = Locale.getDefault().getDisplayLanguage();
        // The lookahead splits only at the last dot, so "icon.big.png" gives "icon.big" and "png",
        // and under a Chinese display language the name becomes "icon.big_ZH.png". A name without
        // a dot stays as it is.
        String[] names = imageName.split("\\.(?=[^\\.]+$)"); // split the last "."
        if (names != null && names.length == 2) {
            String n = names[0];
            String ext = names[1];
            if (language.equalsIgnoreCase("CHINESE") || language.equalsIgnoreCase("SIMPLIFIED_CHINESE") || language.equalsIgnoreCase("TRADITIONAL_CHINESE")) {
                imageName = n + "_ZH." + ext;
            }
        }

        // look for the image, else use default
        ImageView imageView = _getImageView(imageName);
        // The default is tried again only if it differs from the name just tried, which avoids a
        // second identical lookup.
        if (imageView == null && !StringUtil.equal(imageName, defaultImageName)) {
            logger.warn("Cannot find image {}, try default {}.", imageName, defaultImageName);
            imageView = _getImageView(defaultImageName);
        }

        if (imageView == null) {
            imageView = new ImageView();
        }
        return imageView;
    }

    private static ImageView _getImageView(String imageName) {
        Image image = _getImage(imageName);
        return (image == null) ? null : new ImageView(image);
    }

    public static Image getImage(String imageName) {
        return _getImage(imageName);
    }

    private static Image _getImage(String imageName) {
        if (StringUtil.isNullOrEmpty(imageName))
            return null;

        try {
            // Class.getResourceAsStream resolves a name without a leading "/" relative to Vault's
            // package, so "logo.png" is read as "images/logo.png" next to that class.
            if (!imageName.startsWith("images/")) {
                imageName = "images/" + imageName;
            }

            InputStream imageStream = Vault.class.getResourceAsStream(imageName);
            if (imageStream == null) {
                logger.warn("No image resource found by the name {}", imageName);
                return null;
            }

            Image image = new Image(imageStream);
            return image;
        } catch (Exception e) {
            logger.warn("Failed to create image from {}.", imageName, e);
            return null;
        }
    }

    public static void setStylesheets(Scene scene, String... stylesheets)
    {
        if (scene == null || stylesheets == null)
            return;

        // Each stylesheet is resolved on its own, so a missing or failing entry is logged and
        // skipped while the rest are still added.
        for (String stylesheet : stylesheets) {
            try {
                URL resource = Vault.class.getResource(stylesheet);
                if (resource == null) {
                    logger.warn("Failed to resolve css resource: {}", stylesheet);
                }
                else {
                    scene.getStylesheets().add(resource.toExternalForm());
                }
            }
            catch (Exception e) {
                logger.warn("Failed to add stylesheet {}", stylesheet, e);
            }
        }
    }
}
