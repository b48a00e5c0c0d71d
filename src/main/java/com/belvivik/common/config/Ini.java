/*
 * Parses simple INI-style text into a map from section name to key/value map, then serves lookups
 * from it. Either constructor runs parse once over the whole stream, and after that the data is
 * only read. The two-argument fetch returns the raw string or null, and the typed fetch converts
 * that string through StringUtil.
 */
package com.belvivik.common.config;

import com.belvivik.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Ini {
    /**
     * A repeated section header replaces the earlier section's map as a whole rather than merging
     * into it.
     */
    private final Map<String, Map<String, String>> sections = new HashMap<>();

    /**
     * Reads with the platform default charset. Closing the reader also closes the stream,
     * including one handed in by the caller.
     */
    private void parse(final InputStream stream) {
        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            Map<String, String> section = new HashMap<>();
            String sectionName = null;
            String rawLine;
            while ((rawLine = reader.readLine()) != null) {
                // Lines are stripped first, so indented headers and comments are recognised. Only
                // lines starting with '#' are comments; a '#' later in a line stays part of the
                // value.
                String line = rawLine.strip();
                if (StringUtil.isNullOrEmpty(line) || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    if (sectionName != null) {
                        sections.put(sectionName, section);
                        section = new HashMap<>();
                    }
                    // The text between the brackets is not stripped, so "[ a ]" names the section
                    // " a ".
                    sectionName = line.substring(1, line.length() - 1);
                    continue;
                }
                // The limit of 2 splits at the first '=' only, so "url=a=b" gives key "url" and
                // value "a=b". A repeated key keeps its last value.
                final var tokens = line.split("=", 2);
                if (tokens.length != 2) {
                    continue;
                }
                final String key = tokens[0].strip();
                final String value = tokens[1].strip();
                if (key.isBlank()) {
                    continue;
                }
                section.put(key, value);
            }
            // The final section has no following header, so it is only stored here once input
            // ends.
            if (sectionName != null) {
                sections.put(sectionName, section);
            }
        } catch (IOException e) {
            // I/O failures become unchecked, which Config catches so it can try its next source.
            throw new RuntimeException(e);
        }
    }

    public Ini(final File file) {
        try {
            parse(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public Ini(final InputStream stream) {
        parse(stream);
    }

    /**
     * get returns an empty map for an unknown section, so a missing section yields null here
     * instead of throwing.
     */
    public String fetch(final String section, final String key) {
        return get(section).get(key);
    }

    /**
     * An empty value is treated as absent. The types are checked in a fixed order, and any type
     * other than String, BigInteger, Long, Integer, Boolean or an enum yields null.
     */
    @SuppressWarnings("unchecked")
    public <T> T fetch(final String section, final String key, final Class<T> ofType) {
        final String value = fetch(section, key);
        if (StringUtil.isNullOrEmpty(value)) {
            return null;
        }
        if (String.class.isAssignableFrom(ofType)) {
            return ofType.cast(value);
        }
        if (BigInteger.class.isAssignableFrom(ofType)) {
            return ofType.cast(StringUtil.getBigInteger(value));
        }
        if (Long.class.isAssignableFrom(ofType)) {
            return ofType.cast(StringUtil.getLong(value));
        }
        if (Integer.class.isAssignableFrom(ofType)) {
            return ofType.cast(StringUtil.getInteger(value));
        }
        if (Boolean.class.isAssignableFrom(ofType)) {
            return ofType.cast(StringUtil.getBoolean(value));
        }
        if (ofType.isEnum()) {
            return StringUtil.getEnum(ofType, value);
        }
        return null;
    }

    /**
     * Returns the map's live key view, not a copy.
     */
    public Set<String> keySet() {
        return sections.keySet();
    }

    public Map<String, String> get(final String section) {
        return sections.getOrDefault(section, Map.of());
    }
}
