/*
 * Holds keyword strings in an ObjectList tagged KEYWORD_LIST; the optional constructor argument
 * becomes the object's id.
 */
package com.belvivik.vaultcommon.data;

import com.belvivik.common.data.ObjectList;
import com.belvivik.common.enumeration.DataObjectType;

public class KeywordList extends ObjectList<String>
{

	public KeywordList() {
		super();
		type = DataObjectType.KEYWORD_LIST;
	}

	public KeywordList(String id) {
		super();
		this.id = id;
		type = DataObjectType.KEYWORD_LIST;
	}
}
