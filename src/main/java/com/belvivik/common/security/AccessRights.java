/*
 * Holds a set of access permissions as bit flags packed into one int, where each named right is a
 * distinct power of two. Constructors and static factories build the mask from ints, numeric
 * strings or comma-separated names. Per-right setters and clearers flip single bits, and unionWith
 * and intersectWith combine whole masks. getRightsStrings and toString turn the mask back into
 * names that fromString accepts, and Jackson writes the object as its bare int.
 */
package com.belvivik.common.security;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.LinkedList;
import java.util.List;

@JsonIgnoreProperties(value = {"readable", "writable", "downloadable", "sharable", "lockable", "removable", "rightsStrings"})
public class AccessRights {
	private int rights;
	public static final int NONE = 0;
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int DOWNLOAD = 4;
	public static final int SHARE = 8;
	public static final int LOCK = 16;
	public static final int REMOVE = 32;
	public static final int PRINT = 64;
	// Sets all sixteen low bits, so it covers bits beyond the seven named rights; those extra bits
	// never appear in getRightsStrings.
	public static final int FULL = 0xFFFF;
	public static final int[] ALL_RIGHTS = {READ, WRITE, DOWNLOAD, SHARE, LOCK, REMOVE, PRINT};

	public AccessRights() {
		rights = NONE;
	}
	public AccessRights(int r) {
		rights = r;
	}
	// ORs every given flag together, so duplicates are harmless: for example, (READ, WRITE, READ)
	// gives 3.
	public AccessRights(int... values) {
		rights = NONE;
		if (values == null || values.length == 0) {
			return;
		}
		for (int i = 0; i < values.length; i++) {
			rights |= values[i];
		}
	}
	// A single String argument resolves to this overload rather than the varargs one; any
	// unparsable text, null included, leaves the mask at NONE.
	public AccessRights(String values) {
		rights = NONE;
		try {
			rights = Integer.parseInt(values);
		}
		catch (Exception e) {
			rights = NONE;
		}
	}
	
	public AccessRights(String... values) {
		rights = NONE;
		if (values == null || values.length == 0) {
			return;
		}
		// One bad element resets the whole mask to NONE, even after earlier elements were already
		// ORed in.
		try {
			for (int i = 0; i < values.length; i++) {
				rights |= Integer.parseInt(values[i]);
			}
		}
		catch (Exception e) {
			rights = NONE;
		}
	}
	
	@JsonValue
	public int getRights() {
		return rights;
	}
	public void setRights(int rights) {
		this.rights = rights;
	}
	public boolean isReadable() {
		return (rights & READ) != 0;
	}
	public boolean isWritable() {
		return (rights & WRITE) != 0;
	}
	public boolean isDownloadable() {
		return (rights & DOWNLOAD) != 0;
	}
	public boolean isSharable() {
		return (rights & SHARE) != 0;
	}
	public boolean isLockable() {
		return (rights & LOCK) != 0;
	}
	public boolean isRemovable() {
		return (rights & REMOVE) != 0;
	}
	public boolean isPrintable() {
		return (rights & PRINT) != 0;
	}
	public boolean isNone() {
		return rights == 0;
	}
	public void setReadable() {
		rights |= READ;
	}
	public void setWritable() {
		rights |= WRITE;
	}
	public void setDownloadable() {
		rights |= DOWNLOAD;
	}
	public void setSharable() {
		rights |= SHARE;
	}
	public void setLockable() {
		rights |= LOCK;
	}
	public void setRemovable() {
		rights |= REMOVE;
	}
	public void setPrintable() {
		rights |= PRINT;
	}
	public void clearReadable() {
		rights &= ~READ;
	}
	public void clearWritable() {
		rights &= ~WRITE;
	}
	public void clearDownloadable() {
		rights &= ~DOWNLOAD;
	}
	public void clearSharable() {
		rights &= ~SHARE;
	}
	public void clearLockable() {
		rights &= ~LOCK;
	}
	public void clearRemovable() {
		rights &= ~REMOVE;
	}
	public void clearPrintable() {
		rights &= ~PRINT;
	}
	
	public void unionWith(AccessRights ar) {
		rights |= ar.getRights();
	}
	public void intersectWith(AccessRights ar) {
		rights &= ar.getRights();
	}
	// True when every bit of ar is already set here. For example, with rights 3 and ar 1, 3|1 is
	// 3, so it returns true; with ar 4, 3|4 is 7, so it returns false.
	public boolean includes(AccessRights ar) {
		return (rights | ar.getRights()) == rights;
	}
	// The mirror test: true when every bit set here is also set in ar.
	public boolean includedBy(AccessRights ar) {
		return (rights | ar.getRights()) == ar.getRights();
	}
	
	public static AccessRights none() {
		 return new AccessRights(NONE);
	 }
	 public static AccessRights read() {
		 return new AccessRights(READ);
	 }
	 public static AccessRights write() {
		 return new AccessRights(WRITE);
	 }
	 public static AccessRights download() {
		 return new AccessRights(DOWNLOAD);
	 }
	 public static AccessRights lock() {
		 return new AccessRights(LOCK);
	 }
	 public static AccessRights remove() {
		 return new AccessRights(REMOVE);
	 }
	 // Printing is granted together with READ, giving the mask 65 rather than 64.
	 public static AccessRights print() {
		 return new AccessRights(READ | PRINT);
	 }
	 public static AccessRights readAndWrite() {
		 return new AccessRights(READ | WRITE);
	 }
	 public static AccessRights full() {
		 return new AccessRights(FULL);
	 }
	 
	 // Tokens are matched exactly, case and surrounding spaces included, and unmatched tokens such
	 // as NONE are skipped. "FULL" returns the full mask at once, no matter what other tokens
	 // appear.
	 public static AccessRights fromString(String ar) {
		 if (ar == null) {
			 return none();
		 }
		 int ari = NONE;
		 String[] tokens = ar.split(","); 
		 for (String token : tokens) {
			 if (token.equals("READ")) {
				 ari |= READ;
			 }
			 else if (token.equals("WRITE")) {
				 ari |= WRITE;
			 }
			 else if (token.equals("DOWNLOAD") || token.equals("EXPORT")) {
				 ari |= DOWNLOAD;
			 }
			 else if (token.equals("SHARE")) {
				 ari |= SHARE;
			 }
			 else if (token.equals("LOCK")) {
				 ari |= LOCK;
			 }
			 else if (token.equals("REMOVE") || token.equals("DELETE")) {
				 ari |= REMOVE;
			 }
			 else if (token.equals("PRINT")) {
				 ari |= PRINT;
			 }
			 else if (token.equals("FULL")) {
				 return full();
			 }
		 }
		 return new AccessRights(ari);
	 }
	 
	 public List<String> getRightsStrings() {
		 List<String> list = new LinkedList<String>();
		 if (isReadable()) {
			 list.add("READ");
		 }
		 if (isWritable()) {
			 list.add("WRITE");
		 }
		 if (isDownloadable()) {
			 // Emits the alias names EXPORT and DELETE, which fromString maps back to DOWNLOAD and
			 // REMOVE, so the output round-trips. For example, mask 37 gives READ,EXPORT,DELETE.
			 list.add("EXPORT");
		 }
		 if (isSharable()) {
			 list.add("SHARE");
		 }
		 if (isLockable()) {
			 list.add("LOCK");
		 }
		 if (isRemovable()) {
			 list.add("DELETE");
		 }
		 if (isPrintable()) {
			 list.add("PRINT");
		 }
		 return list;
	 }
	 
	 @Override
	 public String toString() {
		 List<String> list = getRightsStrings();
		 // An empty mask prints as NONE; fromString ignores that token, which again yields an
		 // empty mask.
		 if (list.size() == 0) {
			 return "NONE";
		 }
		 
		 StringBuilder sb = new StringBuilder();
		 for (String str : list) {
			 if (sb.length() > 0) {
				 sb.append(',');
			 }
			 sb.append(str);
		 }
		 return sb.toString();
	 }
	 
	 @Override
	 public boolean equals(Object o) {
		 if (o == null) {
			 return false;
		 }
		 else if (o.getClass() == AccessRights.class) {
			 return rights == ((AccessRights)o).getRights();
		 }
		 else if (o.getClass() == Integer.class) {
			 return rights == ((Integer)o).intValue();
		 }
		 return false;
	 }
	 @Override
	 public int hashCode() {
		 // Hashes the mask the same way Integer does, so it matches the Integer equality case in
		 // equals.
		 return Integer.hashCode(rights);
	 }
}
