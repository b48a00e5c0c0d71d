/*
 * Lists storage backends and maps each to a one-character code, so a set of locations can be
 * packed into a short string and read back. toString(Set) joins the codes together and fromString
 * reads the string one character at a time. fromShortName finds a constant by comparing the text
 * against each constant's toShortName in turn. JSON still uses the full constant name, not the
 * code.
 */
package com.belvivik.common.enumeration;

import com.belvivik.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashSet;
import java.util.Set;

public enum StorageLocation {
    BELVIVIK,
    LOCAL,
    DROPBOX,
    BOX,
    SKYDRIVE,
    S3;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }

    public String toShortName() {
        if(this==BELVIVIK) {return "C";}
        if(this==LOCAL) {return "L";}
        if(this==DROPBOX) {return "D";}
        if(this==BOX) {return "B";}
        if(this==SKYDRIVE) {return "S";}
        if(this==S3) {return "3";}
        // Each of the six constants is matched above, and no constant yields "U", so
        // fromShortName("U") returns null.
        return "U";     // unknown
    }

    public static StorageLocation fromShortName(char shortName) {
        return fromShortName(String.valueOf(shortName));
    }

    /**
     * Only an exact one-character code matches, so a multi-character text such as "CL", or an
     * unknown code, returns null, as does null or empty input.
     */
    public static StorageLocation fromShortName(String shortName) {
        if(StringUtil.isNullOrEmpty(shortName)) {return null;}

        StorageLocation[] values = StorageLocation.values();
        for(StorageLocation v : values) {
            if(v.toShortName().equals(shortName)) {
                return v;
            }
        }

        return null;
    }

    public static String toString(Set<StorageLocation> locations) {
        if(locations==null || locations.isEmpty()) {return "";}

        StringBuilder buf = new StringBuilder();
        // Codes follow the set's iteration order, so {BELVIVIK, S3} can give either "C3" or "3C".
        for(StorageLocation l : locations) {
            buf.append(l.toShortName());
        }

        return buf.toString();
    }

    public static Set<StorageLocation> fromString(String locations) {
        Set<StorageLocation> set = new HashSet<>();
        if(StringUtil.isNullOrEmpty(locations)) {return set;}

        char c;
        for(int i=0; i<locations.length(); i++) {
            c = locations.charAt(i);
            // An unknown character adds null to the set, so "CX" gives {BELVIVIK, null}, and
            // repeats collapse, so "CC" gives {BELVIVIK}.
            set.add(fromShortName(c));
        }

        return set;
    }
}
