/*
 * Holds strings in an ObjectList tagged SEMANTIC_LIST; the optional constructor argument becomes
 * the object's id.
 */
package com.belvivik.vaultcommon.data;

import com.belvivik.common.data.ObjectList;
import com.belvivik.common.enumeration.DataObjectType;

public class SemanticList extends ObjectList<String>
{

	public SemanticList() {
		super();
		type = DataObjectType.SEMANTIC_LIST;
	}

	public SemanticList(String id) {
		super();
		this.id = id;
		type = DataObjectType.SEMANTIC_LIST;
	}
}
