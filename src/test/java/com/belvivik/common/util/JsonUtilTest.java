/*
 * Checks that JsonUtil turns objects into JSON and back, that a DataObject keeps its type, id and
 * bytes when unknown fields are added, that malformed input yields null, and that a QueueConfig
 * keeps its URI and key.
 */
package com.belvivik.common.util;

import com.belvivik.common.config.queue.QueueConfig;
import com.belvivik.common.data.DataObject;
import com.belvivik.common.enumeration.DataObjectType;
import com.belvivik.common.security.DHKeyInfo;

import java.math.BigInteger;
import java.net.URI;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class JsonUtilTest {
	@Test
	void roundTripIgnoresUnknownFieldsAndBadJsonGivesNull() {
		DataObject obj = new DataObject(DataObjectType.KEY, "k1");
		// Zero and 0xff cover both ends of the byte range.
		obj.setData(new byte[] { 0, 1, 2, (byte) 0xff });
		// Inserts an unknown nested field just after the opening brace, which parsing must skip.
		String json = JsonUtil.toJsonString(obj).replaceFirst("\\{", "{\"addedByServer\":{\"x\":[1]},");

		DataObject back = JsonUtil.forJsonString(json, DataObject.class);
		assertEquals(DataObjectType.KEY, back.getType());
		assertEquals("k1", back.getId());
		assertArrayEquals(obj.getData(), back.getData());
		assertArrayEquals(obj.getData(), JsonUtil.forJsonString(JsonUtil.toJson(back), DataObject.class).getData());

		// Truncated JSON returns null rather than throwing.
		assertNull(JsonUtil.forJsonString("{\"type\":", DataObject.class));
	}

	@Test
	void queueConfigKeepsItsUriAndKeysThroughJson() {
		QueueConfig config = new QueueConfig();
		config.setUri(URI.create("amqp://127.0.0.1:5672/vault"));
		DHKeyInfo key = new DHKeyInfo();
		key.setP(BigInteger.valueOf(23));
		key.setG(BigInteger.valueOf(5));
		config.setSelfKey(key);

		QueueConfig back = JsonUtil.forJsonString(JsonUtil.toJsonString(config), QueueConfig.class);
		assertEquals(config.getUri(), back.getUri());
		assertEquals(key, back.getSelfKey());
		// An unset peer key stays null after the round trip.
		assertNull(back.getPeerKey());
	}
}
