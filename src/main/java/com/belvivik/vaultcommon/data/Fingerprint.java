package com.belvivik.vaultcommon.data;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.enumeration.DataObjectType;

/** A content fingerprint: its id and hash bytes travel in the DataObject's id and data. */
public class Fingerprint extends DataObject
{
	/** Constructor */
	public Fingerprint() {
		super(DataObjectType.FINGERPRINT, null);
	}
}
