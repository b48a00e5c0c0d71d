/*
 * Singleton that reads a comma-separated thesaurus file from the classpath and maps the first word
 * of each line to that line's zero-based number. The map is static and shared, so repeated calls
 * add to it and never replace an earlier entry.
 */
package com.belvivik.common.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.StringTokenizer;

import org.apache.logging.log4j.core.util.Loader;
import org.apache.logging.log4j.util.LoaderUtil;

public class Dict {

	private static final Dict INSTANCE = new Dict();
	private static final Map<String, Integer> WORD_MAP = new HashMap<>();
	public static final String CONFIG_FILE = "mthesaur.txt";
	
	// private constructor for singleton use
	private Dict() {

	}
	public File getDictFile() throws Exception {
		URL url = null;
		File file = null;
		try {
			url = Loader.getResource(CONFIG_FILE, LoaderUtil.getThreadContextClassLoader());			
			// File(URI) accepts only file-scheme URIs, so a resource packed in a jar fails here;
			// the error is printed and rethrown.
			file = new File(url.toURI());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return file;
	}
	
	public Map<String, Integer> getWordMap() {
		File f = null;
		try {
			f = getDictFile();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	    Scanner scan = null;
	    int count = 0;
	    String line = null;
	    String firstToken = null;
	    try { 
	        scan = new Scanner (f);
            while (scan.hasNextLine()) {
            		line = scan.nextLine();
            		StringTokenizer st = new StringTokenizer(line, ",");
            		// An empty line makes nextToken throw, which stops loading and returns the
            		// words read so far.
            		firstToken = st.nextToken();
            		if (!WORD_MAP.containsKey(firstToken)) {
            			WORD_MAP.put(firstToken, count);
            		}
            		++count;
            } 

	        
	    } catch (FileNotFoundException excp) {
	        // file not found, return what has been loaded
	    } catch (Exception ex) {
	        // ignore malformed content, return what has been loaded
	    } finally {
	        // free system resources
	        if (scan != null) {
	            scan.close ();
	        }
	    }

		return WORD_MAP;
	}
	/**
	 * 'getInstance() method to obtain static instance of Dictionary
	 */
	public static Dict getInstance() {
		return INSTANCE;
	}
}
