/*
 * Holds a list of Fingerprint objects tagged with the FINGERPRINT_LIST type, and prints itself as
 * JSON through DataObject.toJsonString.
 */
package com.belvivik.vaultcommon.data;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.data.ObjectList;
import com.belvivik.common.enumeration.DataObjectType;

public class FingerprintList extends ObjectList<Fingerprint>
{

	public FingerprintList() {
		super();
		// Set after super(), so this type tag replaces whatever ObjectList's constructor assigns.
		type = DataObjectType.FINGERPRINT_LIST;
	}

	public FingerprintList(String id) {
		super();
		this.id = id;
		type = DataObjectType.FINGERPRINT_LIST;
	}



	/** Get a JSON representation of this list of fingerprints */
	public String toString() {
		return DataObject.toJsonString(this);
	}

}
