/*
 * Checks that the vault UI's resources and message keys exist by scanning its Java sources as one
 * joined string. The first test builds image, stylesheet and FXML paths from quoted literals and
 * asserts each one resolves on the class path. The second test checks the English and Chinese
 * bundles against each other. It then collects keys from the sources' call forms, table columns
 * and enum names, and asserts the English file holds them all.
 */
package com.belvivik.vault;

import com.belvivik.common.enumeration.EventLogStatus;
import com.belvivik.common.enumeration.LogDocumentEventType;
import com.belvivik.common.enumeration.LogUserEventType;
import com.belvivik.common.util.StatusCode;
import com.belvivik.vaultcommon.enumeration.DocumentReviewStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The resources the vault UI names in its code (read from its sources) are shipped on the class path. */
class ResourcesTest {
	private static final String BUNDLE = "com.belvivik.vault.i18n.KryptosResources";
	/**
	 * Group 1 is the text between two double quotes with no quote inside, so
	 * TextHelper.get("settings") yields settings.
	 */
	private static final String KEY = "\"([^\"]+)\"";
	// literal keys in the call forms the UI uses: TextHelper.get("k"), ErrorDisplay.showError(this, "k"), new Confirm("t", "m")...
	private static final List<Pattern> KEY_FORMS = Stream.of(
			"(?:TextHelper\\.get|getResourceBundleMessage|show\\w+|set\\w*Err\\w*|onError|link|getStatus|setHeader)\\s*\\(\\s*(?:\\w+\\s*,\\s*)?" + KEY,
			"getMessage\\s*\\(\\s*\\w+\\s*,\\s*" + KEY,
			"new (?:Confirm|Prompt\\w*|Alert|DialogParameter)\\s*\\(\\s*(?:\\w+\\s*,\\s*)?" + KEY + "(?:\\s*,\\s*" + KEY + ")?",
			"getNewItem\\s*\\(\\s*\\w+\\s*,\\s*" + KEY,
			"[kK]ey\\s*=\\s*(?:\\w+\\s*\\?\\s*)?" + KEY + "(?:\\s*:\\s*" + KEY + ")?",
			"getTitle\\(\\)\\s*\\{\\s*return\\s*" + KEY).map(Pattern::compile).collect(Collectors.toList());
	// column keys of the tables (DataTableView)
	private static final Pattern COLUMNS = Pattern.compile("cols\\s*=\\s*(?:new String\\[\\]\\s*)?\\{([^}]*)\\}");

	// sources of the UI; MarkdownViewer's /mdfx-*.css is dead code (styleUI is never called), "fw.png" in
	// DocumentTypeHelper is a file extension
	private static String uiSources() {
		// The path is relative to the working directory, so the test must run from the project
		// root.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java/com/belvivik/vault"))) {
			return files.filter(p -> p.toString().endsWith(".java"))
					.filter(p -> !p.endsWith("MarkdownViewer.java") && !p.endsWith("DocumentTypeHelper.java"))
					.map(p -> {
						try {
							// The lambda cannot throw a checked exception, so the failure is
							// rethrown unchecked.
							return Files.readString(p);
						} catch (IOException e) {
							throw new UncheckedIOException(e);
						}
					}).collect(Collectors.joining("\n"));
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private ResourceBundle file(String name) throws IOException {
		// The name is relative to this class's package, so the file is read alone, with no locale
		// fallback or parent bundle.
		try (InputStream in = getClass().getResourceAsStream("i18n/" + name)) {
			return new PropertyResourceBundle(in);
		}
	}

	@Test
	void everyResourceTheCodeNamesIsOnTheClassPath() {
		String src = uiSources();
		// A leading slash makes a path absolute on the class path; the other paths are relative to
		// this class's package.
		Set<String> paths = new TreeSet<>(List.of("/log4j2.xml", "/build.json", "/belvivik.conf"));
		// file-type icons (DocumentFactory.buildPathMap) and their no-licence "_nl" variants
		Pattern icon = Pattern.compile("FILEICONS_FOLDER_PATH \\+ \"(\\w+)\\.png\"");
		// FILEICONS_FOLDER_PATH + "pdf.png" becomes images/fileicons/32/pdf.png.
		for (Matcher m = icon.matcher(src); m.find();) {
			paths.add("images/fileicons/32/" + m.group(1) + ".png");
		}
		// other images ("images/" is prefixed as ResourceHelper does), stylesheets and FXML, relative to Vault.class
		Pattern named = Pattern.compile("\"([\\w/-]+\\.(png|css|fxml))\"");
		// The icon concatenations are removed first so "pdf.png" is not also added as
		// images/pdf.png; "logo.png" becomes images/logo.png, while "x.fxml" stays as it is.
		for (Matcher m = named.matcher(icon.matcher(src).replaceAll("")); m.find();) {
			String name = m.group(1);
			if (!name.startsWith("_")) {
				paths.add(m.group(2).equals("png") && !name.startsWith("images/") ? "images/" + name : name);
			}
		}
		// The loop iterates a copy because adding to the set during its own iteration would throw.
		for (String p : List.copyOf(paths)) {
			if (p.startsWith("images/fileicons/")) {
				paths.add(p.replace(".png", "_nl.png"));
			}
		}
		// The lower bound catches a scan that stopped matching, which would otherwise let the
		// empty-list check pass with nothing checked.
		assertTrue(paths.size() > 190, "found " + paths.size());
		// Comparing the list of unresolved paths with an empty list makes a failure name the
		// missing paths.
		assertEquals(List.of(), paths.stream().filter(p -> getClass().getResource(p) == null).collect(Collectors.toList()));
	}

	@Test
	void everyKeyTheCodeLooksUpIsInBothBundles() throws IOException {
		Locale machine = Locale.getDefault();
		// getBundle falls back to the default locale before the base file, so a Chinese default
		// proves English resolves without that fallback; the default is restored before asserting
		// so a failure cannot leak the locale.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		String english = ResourceBundle.getBundle(BUNDLE, Locale.ENGLISH).getString("settings");
		Locale.setDefault(machine);
		assertEquals("Settings", english, "English must not fall back to the machine's locale");
		assertEquals("设置", ResourceBundle.getBundle(BUNDLE, Locale.SIMPLIFIED_CHINESE).getString("settings"));
		// the two files themselves, without the parent bundle behind the Chinese one
		ResourceBundle en = file("KryptosResources.properties");
		ResourceBundle zh = file("KryptosResources_zh_CN.properties");
		assertEquals(new TreeSet<>(en.keySet()), new TreeSet<>(zh.keySet()));
		Pattern arg = Pattern.compile("\\{\\d\\}");
		for (String k : en.keySet()) {
			// Sets ignore order and repeats: "{1} of {0}" matches "{0}{1}".
			Set<String> enArgs = arg.matcher(en.getString(k)).results().map(r -> r.group()).collect(Collectors.toSet());
			assertEquals(enArgs, arg.matcher(zh.getString(k)).results().map(r -> r.group()).collect(Collectors.toSet()), k);
			assertFalse(en.getString(k).contains("'"), k + ": MessageFormat drops single quotes");
			// A malformed pattern, such as an unbalanced brace, makes the constructor throw and
			// fails the test.
			new MessageFormat(en.getString(k));
			new MessageFormat(zh.getString(k));
		}

		Set<String> keys = new TreeSet<>();
		String src = uiSources();
		for (Pattern p : KEY_FORMS) {
			for (Matcher m = p.matcher(src); m.find();) {
				// Some forms have two captures, such as a title and a message or both branches of
				// a ternary; an unmatched optional group is null.
				for (int g = 1; g <= m.groupCount(); g++) {
					if (m.group(g) != null) {
						keys.add(m.group(g));
					}
				}
			}
		}
		for (Matcher m = COLUMNS.matcher(src); m.find();) {
			// Each quoted column name inside the braces becomes a key.
			Pattern.compile(KEY).matcher(m.group(1)).results().forEach(r -> keys.add(r.group(1)));
		}
		assertTrue(keys.size() > 300, "found " + keys.size());
		// keys made from values: event types and statuses, review decisions
		Stream.of(LogDocumentEventType.values(), LogUserEventType.values(), EventLogStatus.values(), DocumentReviewStatus.values())
				.flatMap(Stream::of).forEach(e -> keys.add(e.name()));
		keys.add(StatusCode.toString(StatusCode.OK));
		// Whatever is left after removing the English keys is missing from the English file.
		keys.removeAll(en.keySet());
		assertEquals(Set.of(), keys);
	}
}
