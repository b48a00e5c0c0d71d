/*
 * Checks that access rights combine as bit flags and that unparseable text yields no rights.
 */
package com.belvivik.common.security;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AccessRightsTest {
	@Test
	void rightsCombineAsBitsAndBadTextGivesNone() {
		AccessRights rights = new AccessRights(AccessRights.READ, AccessRights.DOWNLOAD);
		assertTrue(rights.isReadable());
		assertTrue(rights.isDownloadable());
		assertFalse(rights.isWritable());
		assertFalse(rights.isSharable());
		// Since the text values 1 and 8 give READ and SHARE, READ is 1, so DOWNLOAD must be 4 to
		// make the sum 5; a single bad entry such as "x" turns the whole set into NONE.
		assertEquals(5, rights.getRights());
		assertEquals(AccessRights.READ | AccessRights.SHARE, new AccessRights("1", "8").getRights());
		assertEquals(AccessRights.NONE, new AccessRights("1", "x").getRights());
	}
}
