/*
 * Checks when list criteria report count-only mode, and that this flag survives the JSON
 * conversion.
 */
package com.belvivik.common.ws.criteria;

import com.belvivik.common.util.JsonUtil;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ListCriteriaTest {
	// Proxies branch on isCountOnly(): clients' getCount sends limit=0 and the service answers with the total.
	@Test
	void limitZeroIsCountOnlyAndSurvivesTheJsonTheServiceReads() {
		UserEventCriteria criteria = new UserEventCriteria();
		// Neither an unset limit nor a positive one makes the criteria count-only; only an
		// explicit limit of zero does.
		assertFalse(criteria.isCountOnly());
		criteria.setLimit(20);
		assertFalse(criteria.isCountOnly());

		criteria.setUserId("u1");
		criteria.setOffset(0);
		criteria.setLimit(0);
		assertTrue(criteria.isCountOnly());

		UserEventCriteria received = JsonUtil.forJsonString(JsonUtil.toJsonString(criteria), UserEventCriteria.class);
		assertTrue(received.isCountOnly());
		assertEquals("u1", received.getUserId());
	}
}
