/*
 * Checks that core messages come from the English bundle, with each numbered placeholder replaced
 * by the caller's argument in order.
 */
package com.ralrolin.cecilia.core.cecilia;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/**
 * The core messages are formatted from their bundle with the arguments of the caller.
 */
public class ResMsgCoreTest
{
	@Test
	public void formatsMessageWithArguments()
	{
		Locale old = Locale.getDefault();
		// The default locale is forced to English so the expected texts match the bundle that is
		// read. The finally block puts the old locale back so later tests keep theirs.
		Locale.setDefault(Locale.ENGLISH);
		try
		{
			assertEquals("The folder {0} holds two children named {1}.".replace("{0}", "/P/Sys").replace("{1}", "Model"),
				ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_CHILDREN", "/P/Sys", "Model"));
			assertEquals("Modified on 2026-01-02 by admin",
				ResMsgCore.msgFormat("MSG_DATE_MODIFY", "2026-01-02", "admin"));
			assertEquals("Cecilia", ResMsgCore.getString("APPL_TITLE_CECILIA"));
		}
		finally
		{
			Locale.setDefault(old);
		}
	}
}
