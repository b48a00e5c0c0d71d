/*
 * Decides whether a string passes a filter built from whitelist and blacklist regular expressions:
 * a whitelist match accepts, otherwise a blacklist match rejects, otherwise the string is
 * accepted. Lists come in as separator-delimited strings or string arrays and go through parseList
 * and getPattern, which strip whitespace and widen each entry to match anywhere unless it is
 * anchored. check gives a plain yes or no, and checkEx reports which list matched. The separator
 * field is shared state, so it must be set before setBlackList or setWhiteList are called.
 */
package com.belvivik.common.util;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Filters strings against white and black lists of regular expressions.
 */
public class StringFilter
{
    private static final Logger logger = LogManager.getLogger(StringFilter.class);

    protected boolean enabled = true;
    /**
     * A regex character class passed to String.split, so commas, carriage returns and newlines
     * each separate entries, e.g. "a,b\nc" gives three entries.
     */
    protected static final String defaultSeparator = "[,\\r\\n]";
    protected String separator = defaultSeparator;
    /**
     * Both lists stay null until a setter or parse assigns them; an empty list matches nothing.
     */
    protected List<Pattern> black;
    protected List<Pattern> white;
    protected boolean emptyStringAllowed = false;

    @Override
    public String toString() {
        return JsonUtil.toJsonString(this);
    }

    public StringFilter()
    {
    }

    /**
     * Check if the input is OK against current filter.
     */
    public boolean check(String input)
    {
        if (StringUtil.isNullOrEmpty(input)){
            logger.trace("Emtpy string.");
            // Null and "" never reach the pattern lists; the flag alone decides.
            return emptyStringAllowed;
        }

        //whitelist has priority
        if (checkPatterns(input, white)) {
            logger.trace("Matched white list.");
            return true;
        }

        // Reached only when no whitelist pattern matched, so the whitelist overrides the
        // blacklist.
        if (checkPatterns(input, black)) {
            logger.trace("Matched black list.");
            return false;
        }

        logger.trace("No match.");
        // With both lists empty or null, every non-empty input is accepted.
        return true;
    }

    public static class FilterResult{
        public boolean errorOccurred = false;
        public boolean matched = false;
        public boolean isEmpty = false;
        public boolean blackListMatched = false;
        public boolean whiteListMatched = false;
    }

    /**
     * Check if the input is OK against current filter.
     */
    public FilterResult checkEx(String input)
    {
        FilterResult result = new FilterResult();

        if (StringUtil.isNullOrEmpty(input)){
            logger.trace("Emtpy string.");
            result.isEmpty = true;
            result.matched = emptyStringAllowed;
            return result;
        }

        // The blacklist is tested first so a later whitelist match can overwrite matched; an input
        // hitting both lists ends with matched, blackListMatched and whiteListMatched all true.
        if (checkPatterns(input, black)) {
            logger.trace("Matched black list.");
            result.matched = false;
            result.blackListMatched = true;
        }else{
            result.matched = true;
        }

        //whitelist has priority
        if (checkPatterns(input, white)) {
            logger.trace("Matched white list.");
            result.matched = true;
            result.whiteListMatched = true;
        }

        return result;
    }



    protected boolean checkPatterns(String input, List<Pattern> patterns)
    {
        if (input==null) input="";
        if (patterns != null){
            for (Pattern p : patterns){
                // matches() needs the whole input to match, which is why getPattern pads entries
                // with .* unless they are anchored.
                if (p.matcher(input).matches()){
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isEmptyStringAllowed() {
        return emptyStringAllowed;
    }

    public void setEmptyStringAllowed(boolean emptyStringAllowed) {
        this.emptyStringAllowed = emptyStringAllowed;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getBlackList() {
        return this.getBlackList(null);
    }

    public String getBlackList(String separator) {
        return getPatternString(black, separator);
    }

    /**
     * Splitting uses the current separator, so a setSeparator call made afterwards does not
     * re-split this list.
     */
    public void setBlackList(String blackList) {
        this.black  = parseList(blackList);
    }

    public String getWhiteList() {
        return this.getWhiteList(null);
    }

    public String getWhiteList(String separator) {
        return getPatternString(white, separator);
    }

    public void setWhiteList(String whiteList) {
        this.white  = parseList(whiteList);
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        // Null or empty falls back to the default class rather than leaving split without a
        // pattern.
        if (StringUtil.isNullOrEmpty(separator)){
            this.separator = defaultSeparator;
        }else{
            this.separator = separator;
        }
    }

    /**
     * Kept out of Jackson serialization so toString shows only the list, separator and flag
     * properties.
     */
    @JsonIgnore
    public boolean hasValidBlackList() {
        // After any setter or parse this is true, because parseList returns an empty list rather
        // than null, even for null input.
        return black!=null;
    }

    @JsonIgnore
    public boolean hasValidWhiteList() {
        return white!=null;
    }






    protected String getPatternString(List<Pattern> regexList, String separator){
        if (regexList!=null && !regexList.isEmpty()){
            // Falls back to a literal comma, not the regex separator, so the returned string is
            // readable and can be split again with the default separator.
            if (StringUtil.isNullOrEmpty(separator)){
                separator = ",";
            }
            StringBuilder sb = new StringBuilder();
            for (Pattern p : regexList){
                if (sb.length()>0){
                    sb.append(separator);
                }
                sb.append(getString(p));
            }
            return sb.toString();
        }
        // Both a null list and an empty list give null, not "".
        return null;
    }

    protected String getString(Pattern p){
        if (p==null){
            return "";
        }

        return p.pattern();
    }



    /**
     * Parse arguments with default separator
     */
    public boolean parse(String whiteList, String blackList){
        return parse(whiteList,blackList,null);
    }

    /**
     * Parse arguments with customized separator.
     */
    public boolean parse(String whiteList, String blackList, String separator){
        if (StringUtil.isNullOrEmpty(separator)){
            separator = defaultSeparator;
        }
        // Stored before parsing because parseList(String) reads this field to split both inputs.
        this.separator = separator;

        white = parseList(whiteList);
        black = parseList(blackList);

        return white!=null && black!=null;
    }



    public boolean parse(String[] whiteList, String[] blackList){
        white = parseList(whiteList);
        black = parseList(blackList);
        return white!=null && black!=null;
    }


    public List<Pattern> parseList(String input){
        if (input==null){
            return new LinkedList<>();
        }
        String[] carr = input.split(separator);

        return parseList(carr);
    }


    /**
     * Compile each non-empty entry into a pattern.
     * Whitespace is removed from the entries.
     */
    protected List<Pattern> parseList(String[] input){
        List<Pattern> ret = new LinkedList<>();
        if (input!=null && input.length!=0){
            for (String s: input){
                Pattern p = getPattern(s);
                // Blank entries, as between the two commas in "a,,b", and entries that fail to
                // compile come back null and are left out.
                if (p!=null)    ret.add(p);
            }
        }

        return ret;
    }


    protected Pattern getPattern(String input) {
        if (input==null)    return null;

        // All whitespace is removed, even inside an entry, so "a b" becomes the pattern for "ab".
        String regex = input.replaceAll("\\s","");
        if (StringUtil.isNullOrEmpty(regex)){
            return null;
        }

        StringBuilder sb = new StringBuilder();
        // Unanchored entries are padded on both sides: "abc" becomes ^.*abc.*$, ".*abc" becomes
        // ^.*abc.*$, and "^abc" becomes ^abc.*$.
        if (!regex.startsWith("^")){
            sb.append("^");
            if (!regex.startsWith(".*")){
                sb.append(".*");
            }
        }

        sb.append(regex);

        if (!regex.endsWith("$")){
            if (!regex.endsWith(".*")){
                sb.append(".*");
            }
            sb.append("$");
        }

        try{
            return Pattern.compile(sb.toString());
        }catch(Exception e){
            // An invalid regex is logged and dropped, so the remaining entries still load.
            logger.warn("Failed to parse regex from {}", regex, e);
        }

        return null;
    }


}
