/*
 * Looks up localized message text in a resource bundle under the com.belvivik.vault.i18n package,
 * for one active locale, and tells registered listeners when that locale changes. getInstance
 * lazily builds one shared instance with double-checked locking on a static lock. getActiveBundle
 * loads the bundle on first use and caches it until setActiveLocale clears the cache, so the next
 * lookup loads the bundle for the new locale. getResourceBundleMessage falls back to the key
 * itself when lookup fails, and to the unformatted text when formatting fails.
 */
package com.belvivik.vault.i18n;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResourceBundleManager implements ResourceBundleHandler {
	private static final long serialVersionUID = 1L;
	
	public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
	private static final Logger logger = LogManager.getLogger(ResourceBundleManager.class);
	/**
	 * Static, so it is shared by every instance; it guards both creation of the shared instance
	 * and changes to the listener list.
	 */
	private static final Object lock = new Object();
	private final String baseName;
	private final Collection<Locale> supportedLocales;
	/**
	 * Null means the bundle must be loaded again; setActiveLocale resets it to null on every
	 * change.
	 */
	private transient ResourceBundle activeBundle;
	private Locale activeLocale = DEFAULT_LOCALE;
	// may be null
	private final ClassLoader classLoader;
	private final LinkedList<LocaleChangeListener> listenerList =
			new LinkedList<LocaleChangeListener>();

	/**
	 * Volatile so the first, unlocked check in getInstance sees either null or a fully built
	 * object.
	 */
	private static volatile ResourceBundleManager instance;
	
	private ResourceBundleManager(String baseName, Locale... supportedLocales) {
		this(baseName, null, supportedLocales);
	}

	public static ResourceBundleManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ResourceBundleManager("KryptosResources",
							Locale.ENGLISH,
							Locale.SIMPLIFIED_CHINESE);
				}
			}
		}

		return instance;
	}

	/**
	 * Drops all registered listeners; the active locale and the cached bundle are kept.
	 */
	public void release() {
		listenerList.clear();
	}
	
	public ResourceBundleManager(String baseName, ClassLoader loader, Locale... supportedLocales) {
		if (baseName == null) {
			throw new IllegalArgumentException("null baseName");
		}
		
		if (supportedLocales == null || supportedLocales.length == 0) {
			throw new IllegalArgumentException("null or empty supportedLocales");
		}
		
		// Duplicate locales collapse into one entry and order is not kept; because the set cannot
		// be modified, getSupportedLocales hands it out directly.
		this.supportedLocales =
				Collections.unmodifiableSet(new HashSet<>(Arrays.asList(supportedLocales)));
		
		this.baseName = baseName;
		this.classLoader = loader;
	}
	
	@Override
	public void addListener(LocaleChangeListener listener) {
		if (listener == null) {
			return;
		}
		
		synchronized (lock) {
			logger.debug("adding listener {} to {}", listener, this);
			logger.debug("listener bf add. size:{}", listenerList.size());
			listenerList.add(listener);
			logger.debug("listener added. size:{}", listenerList.size());
			logger.debug("listener type:{}", listener.getClass());
		}
	}

	@Override
	public void removeListener(LocaleChangeListener listener) {
		if (listener == null) {
			return;
		}
		
		synchronized (lock) {
			logger.debug("listener bf remove. size:{}",
					listenerList.size());
			listenerList.remove(listener);
			logger.debug("listener removed. size:{}",
					listenerList.size());
		}
	}
	
	@Override
	public Locale getActiveLocale() {
		return this.activeLocale;
	}

	@Override
	public void setActiveLocale(Locale locale) throws IllegalArgumentException {
		// Any locale is accepted here, including null or one not in supportedLocales; a null
		// locale makes the next getActiveBundle throw IllegalStateException.
		this.activeBundle = null;
		
		Locale bfValue = this.activeLocale;
		this.activeLocale = locale;

		// Listeners are notified from a copy, so a listener may add or remove listeners during the
		// loop without disturbing it.
		@SuppressWarnings("unchecked")
		LinkedList<LocaleChangeListener> copy =
				(LinkedList<LocaleChangeListener>)this.listenerList.clone();

		logger.debug("Updating {} locale change listeners", copy.size());
		for (LocaleChangeListener listener : copy) {
			logger.debug("Updating locale change listener:{}", listener.getClass());
			listener.localeChanged(bfValue, this.activeLocale);
		}
	}
	
	public ResourceBundle getActiveBundle() throws MissingResourceException, IllegalStateException {
		if (this.getActiveLocale() == null) {
			throw new IllegalStateException("null activeLocale");
		}
		
		// The full bundle name is the package prefix plus baseName, for example
		// "com.belvivik.vault.i18n.KryptosResources"; getBundle applies its usual locale fallback
		// and throws MissingResourceException if nothing is found.
		if (this.activeBundle == null) {
			if (this.classLoader == null) {
				this.activeBundle = ResourceBundle.getBundle("com.belvivik.vault.i18n." + this.baseName,
						this.getActiveLocale());
			} else {
				this.activeBundle = ResourceBundle.getBundle("com.belvivik.vault.i18n." + this.baseName,
						this.getActiveLocale(), classLoader);
			}
		}
		
		return this.activeBundle;
	}
	
	@Override
	public Collection<Locale> getSupportedLocales() {
		return this.supportedLocales;
	}

	@Override
	public String getResourceBundleMessage(String key, Object... args) {
		// A null or empty key is returned unchanged, so null in gives null out.
		if (StringUtil.isNullOrEmpty(key)) {
			return key;
		}

		String keyValue = "";
		try {
			keyValue = this.getActiveBundle().getString(key);
		} catch (Exception ex) {
			keyValue = key;
		}
		
		// Without arguments the text is returned raw, so quotes and braces in it are not read as
		// MessageFormat syntax; with args 3, "Saved {0} files" becomes "Saved 3 files".
		if (args == null || args.length == 0) {
			return keyValue;
		}
		else {
			try {
				return MessageFormat.format(keyValue, args);
			} catch (Exception ex) {
				logger.warn("Failed to format {}, args={}", keyValue, JsonUtil.toJsonString(args));
				return keyValue;
			}
		}
	}
}
