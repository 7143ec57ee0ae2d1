package com.ralrolin.cecilia.lib.ban;

import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * A script runs only through a BanEntry, behind its licence check.
 */
public class BanProcessTest
{
	@Test
	public void testEntryRefusedWithoutManagerOrAgreeingData()
	{
		try
		{
			new BanEntry();
			fail("no manager: licence accepted");
		}
		catch(BanLicenseException e)
		{
			// refused
		}
		BanLicenseManager.defineManager(new BanLicenseManager()
		{
			@Override
			protected void validLicense(BanProcess process)
			{
			}

			@Override
			protected byte[] getData(int value)
			{
				String name = "app";
				switch(value)
				{
				case 1:
					return name.getBytes();
				case 2:
					return CryptData.cryptData(name, "OTHER").getBytes();
				case 3:
					return "KEY".getBytes();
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
			// refused
		}
	}
}
