/*
 * Fixed set of selectable interface languages, each pairing a Language value, a Locale and a
 * display name. The two constants are created through the private constructor and gathered in
 * values, which the lookups search; forName matches either the language value or the display name,
 * and forLanguage matches the Language by reference.
 */
package com.belvivik.vault.model;

import com.belvivik.common.enumeration.Language;
import com.belvivik.common.util.StringUtil;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LanguagePreference {
    public final static LanguagePreference ENGLISH = new LanguagePreference(Language.EN, Locale.ENGLISH, "English");
    public final static LanguagePreference CHINESE = new LanguagePreference(Language.ZH, Locale.SIMPLIFIED_CHINESE, "简体中文");
    /**
     * The two constants are defined above this set, so both are already built when it is filled.
     */
    public static Set<LanguagePreference> values = new HashSet<LanguagePreference>() {
        private static final long serialVersionUID = 1L;
        {
            this.add(ENGLISH);
            this.add(CHINESE);
        }
    };

    private Language language;
    private Locale locale;
    private String name;

    private LanguagePreference(Language language, Locale locale, String name) {
        this.language = language;
        this.locale = locale;
        this.name = name;
    }

    public static LanguagePreference forName(String name) {
        // Null or empty names match nothing.
        if (StringUtil.isNullOrEmpty(name)) return null;
        // HashSet order is unspecified, so the first match found is returned when several could
        // match.
        for (LanguagePreference lp : values) {
            // Matches if StringUtil.equal accepts the name against the language value.
            if (StringUtil.equal(name, lp.getLanguage())) return lp;
            // Otherwise matches the display name exactly, e.g. "English" returns ENGLISH.
            if (lp.name().equals(name)) return lp;
        }

        return null;
    }

    public static LanguagePreference forLanguage(Language language) {
        if (language == null) return null;
        for (LanguagePreference lp : values) {
            // Identity comparison; null is returned when no preference uses the given language.
            if (lp.getLanguage() == language) return lp;
        }

        return null;
    }

    public Language getLanguage() {
        return this.language;
    }

    public Locale getLocale() {
        return this.locale;
    }

    @Override
    public String toString() {
        // Display name, e.g. "简体中文" for CHINESE, so list controls show it directly.
        return this.name;
    }

    public String name() {
        return this.name;
    }
}
