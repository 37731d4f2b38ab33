/*
 * Checks that a freshly started app answers query 33 with "Android" and that pausing it prints a
 * tag 15 callback with parameter O.
 */
package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import wj.utils.AppTestBase;
import wj.utils.WJUtils;

public class StartTest extends AppTestBase {

	@Test
	public void startedAppAnswersTheGameAndReportsPause() {
		assertEquals("Android", WJUtils.cpp_action_retstring(33, ""));

		controller.pause();

		assertTrue(callbacks().contains("tag=15 action=-1 param=O"));
	}
}
