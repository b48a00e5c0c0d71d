/*
 * Checks that a DataObject keeps its type, id and byte data through JSON, that unknown fields are
 * ignored, and that malformed JSON yields null instead of an exception.
 */
package com.belvivik.common.util;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.enumeration.DataObjectType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class JsonUtilTest {
	@Test
	void roundTripIgnoresUnknownFieldsAndBadJsonGivesNull() {
		DataObject obj = new DataObject(DataObjectType.KEY, "k1");
		obj.setData(new byte[] { 0, 1, 2, (byte) 0xff });
		// A nested unknown field is inserted right after the first brace, so parsing must skip an
		// object value it has no property for.
		String json = JsonUtil.toJsonString(obj).replaceFirst("\\{", "{\"addedByServer\":{\"x\":[1]},");

		DataObject back = JsonUtil.forJsonString(json, DataObject.class);
		assertEquals(DataObjectType.KEY, back.getType());
		assertEquals("k1", back.getId());
		assertArrayEquals(obj.getData(), back.getData());
		assertArrayEquals(obj.getData(), JsonUtil.forJsonString(JsonUtil.toJson(back), DataObject.class).getData());

		assertNull(JsonUtil.forJsonString("{\"type\":", DataObject.class));
	}
}
