/*
 * Runs small scripts through a BanEntry and checks the variables they leave and the line reported
 * for an error. It also checks that the entry is refused without a fitting licence manager. The
 * manager is static, so each run registers it again first.
 */
package com.ralrolin.cecilia.lib.ban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralrolin.cecilia.lib.distrib.compute.BANComputor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * A script runs only through a BanEntry, behind its licence check. The runs register the
 * licence manager the way the distributed computor does (its constructor).
 */
public class BanProcessTest
{
	private static BanInputStream script(String text)
	{
		return new BanInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "test-script.xml");
	}

	private static BanEntry entry() throws BanLicenseException
	{
		// Registering again on every call matters because testLicenceRefused leaves the manager
		// undefined.
		new BANComputor();
		return new BanEntry();
	}

	@Test
	public void testExecJavaVersion() throws BanLicenseException
	{
		BanEntry ban = entry();
		ban.execute(script("<process name='exec'>\n"
				+ " <set name='rc'>\n"
				+ "  <exec executable='${java.home}/bin/java' errvar='version'> <arg value='-version'/> </exec>\n"
				+ " </set>\n"
				+ "</process>\n"));
		// The exit code of exec is the value set into rc. Java -version writes its text to the
		// error output, which is why errvar is used to capture it.
		assertEquals(0, ban.getValueOfVariable("rc"));
		assertTrue(String.valueOf(ban.getValueOfVariable("version")).contains(System.getProperty("java.version")));
	}

	@Test
	public void testVariablesAndProperties() throws BanLicenseException
	{
		BanEntry ban = entry();
		ban.setUserProperty("who", "ban");
		ban.execute(script("<process name='vars'>\n"
				+ " <function id='greet'>\n"
				+ "  <local name='n'/>\n"
				+ "  <set name='tmp' global='false'> <value value='hello %{n}'/> </set>\n"
				+ "  <set name='greeting'> <get name='tmp'/> </set>\n"
				+ " </function>\n"
				+ " <set name='a'> <value value='${who}-1'/> </set>\n"
				+ " <set name='b'> <value valuable='false' value='%{a}'/> </set>\n"
				+ " <set name='c'> <get property='undefined.property' defvalue='def-%{a}'/> </set>\n"
				+ " <callfunct ref='greet'> <get name='a'/> </callfunct>\n"
				+ " <fail message='not reached'> <not> <value value='true'/> </not> </fail>\n"
				+ "</process>\n"));
		assertEquals("ban-1", ban.getValueOfVariable("a"));
		// Variables b, c and greeting show three paths: text kept unexpanded, the expanded
		// defvalue of an undefined property, and the argument a bound to the local n.
		assertEquals("%{a}", ban.getValueOfVariable("b"));
		assertEquals("def-ban-1", ban.getValueOfVariable("c"));
		assertEquals("hello ban-1", ban.getValueOfVariable("greeting"));
		// Variable tmp was set with global='false' inside the function, so it is not seen after
		// the call. The fail unit stays silent because its child yields false.
		assertEquals(null, ban.getValueOfVariable("tmp"));
	}

	@Test
	public void testErrorWithLine() throws BanLicenseException
	{
		BanEntry ban = entry();
		try
		{
			ban.execute(script("<process name='error'>\n"
					+ " <set name='a'> <value value='1'/> </set>\n"
					+ " <nosuchunit/>\n"
					+ "</process>\n"));
			fail("unknown unit accepted");
		}
		catch(BanProcessException e)
		{
			assertNotNull(e.getLocator());
			assertEquals(3, e.getLocator().getLineNumber());
			assertTrue(e.getMessage().contains("nosuchunit"));
		}
	}

	@Test
	public void testLicenceRefused()
	{
		BanLicenseManager.defineManager(null);
		try
		{
			new BanEntry();
			fail("no manager: licence accepted");
		}
		catch(BanLicenseException e)
		{
			// expected
		}
		// Here validLicense accepts anything, so the refusal can only come from the bytes returned
		// for keys 1 to 3.
		BanLicenseManager.defineManager(new BanLicenseManager()
		{
			/** Test-only manager whose data don't agree. */
			@Override
			protected void validLicense(BanProcess process)
			{
			}

			@Override
			protected byte[] getData(int value)
			{
				switch(value)
				{
				case 1:
					return "TEST".getBytes();
				case 2:
					return CryptData.cryptData("TEST", "ONE").getBytes();
				case 3:
					return "OTHER".getBytes();
				}
				return null;
			}
		});
		try
		{
			new BanEntry();
			fail("data that don't agree: licence accepted");
		}
		catch(BanLicenseException e)
		{
			// expected
		}
		finally
		{
			// Resetting the static manager keeps this test's manager out of later tests.
			BanLicenseManager.defineManager(null);
		}
	}
}
