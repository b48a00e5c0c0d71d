/*
 * Holds string key/value metadata in a hash map, turning numbers, booleans and dates into strings
 * on the way in and parsing them back on the way out. Every typed add passes through add(String,
 * String), which drops null or empty keys and stores a null value as an empty string. Because of
 * that, the typed getters treat a missing key and an empty value the same way, returning 0 or
 * false. For JSON the map travels through getEntries/setEntries, the helper accessors are ignored,
 * and the id and data properties are excluded.
 */
package com.belvivik.common.data;

import com.belvivik.common.enumeration.DataObjectType;
import com.belvivik.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties({"id", "data"})
public class Metadata extends DataObject {
    protected Map<String, String> entries = new HashMap<String, String>();

    public Metadata() {
        this.type = DataObjectType.META_DATA;
    }

    public Metadata(String id) {
        super(DataObjectType.META_DATA, id);
    }

    @JsonIgnore
    public void add(Pair pair) {
        if(pair==null) {return;}

        add(pair.getKey(), pair.getValue());
    }

    @JsonIgnore
    public void add(String key, String value) {
        if(StringUtil.isNullOrEmpty(key)) {return;}
        entries.put(key, (value==null)? "" : value);
    }

    @JsonIgnore
    public void add(String key, long value) {
        add(key, Long.toString(value));
    }

    @JsonIgnore
    public void add(String key, int value) {
        add(key, Integer.toString(value));
    }

    @JsonIgnore
    public void add(String key, boolean value) {
        add(key, Boolean.toString(value));
    }

    @JsonIgnore
    public void add(String key, Date value) {
        // A date is stored as epoch milliseconds through the long overload, so new Date(0) stores
        // "0"; a null date adds nothing.
        if(value!=null) {add(key, value.getTime());}
    }

    @JsonIgnore
    public void add(Metadata metadata, boolean overwrite) {
        if(metadata==null) {return;}
        for(String key : metadata.keys()) {
            // Without overwrite, keys already present keep their values and only new keys are
            // copied; with overwrite, incoming values replace them.
            if(!overwrite && contains(key)) {continue;}
            add(key, metadata.get(key));
        }
    }

    @JsonIgnore
    public Set<String> keys() {
        // Returns the live key view of the map, so removing a key from it removes the entry
        // itself.
        return entries.keySet();
    }

    @JsonIgnore
    public Collection<String> values() {
        return entries.values();
    }

    @JsonIgnore
    public String get(String key) {
        return entries.get(key);
    }

    @JsonIgnore
    public int getInt(String key) {
        String value = entries.get(key);
        if(StringUtil.isNullOrEmpty(value)) {return 0;}
        // Throws NumberFormatException for text that is not an int, for example "true", or a
        // date's millisecond value stored by add(String, Date), which exceeds int range.
        return Integer.parseInt(value);
    }

    @JsonIgnore
    public long getLong(String key) {
        String value = entries.get(key);
        if(StringUtil.isNullOrEmpty(value)) {return 0;}
        return Long.parseLong(value);
    }

    @JsonIgnore
    public boolean getBoolean(String key) {
        String value = entries.get(key);
        if(StringUtil.isNullOrEmpty(value)) {return false;}
        // Boolean.parseBoolean yields true only for "true" in any letter case; every other
        // non-empty text gives false.
        return Boolean.parseBoolean(value);
    }

    @JsonIgnore
    public boolean contains(String key) {
        // Null and empty keys are reported absent, matching add, which never stores them.
        if(key==null || key.isEmpty()) {return false;}
        return entries.containsKey(key);
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // The header carries the entry count, followed by one tab-indented key = value line per
        // entry in HashMap iteration order.
        buf.append("Metadata (" + entries.size() + "):\n");
        Iterator<String> ite = entries.keySet().iterator();
        String key;
        while(ite.hasNext()) {
            key = ite.next();
            buf.append("\t" + key + " = " + entries.get(key) + "\n");
        }

        return buf.toString();
    }

    @Override
    public int size() {
        return entries.size();
    }

    public Map<String, String> getEntries() {
        return entries;
    }

    public void setEntries(Map<String, String> entries) {
        // The given map is kept by reference, so later changes through either reference are seen
        // by both; a null map makes later add, get and size calls throw NullPointerException.
        this.entries = entries;
    }
}
