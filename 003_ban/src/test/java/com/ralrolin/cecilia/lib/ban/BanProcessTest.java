package com.ralrolin.cecilia.lib.ban;

import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * A script runs only through a BanEntry, and its licence check refuses here: no licence key is
 * available, whatever data the application's manager gives.
 */
public class BanProcessTest
{
	@Test
	public void testEntryRefusedWithoutLicenceKey()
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
					return CryptData.cryptData(name, "KEY").getBytes();
				case 3:
					return "KEY".getBytes();
				}
				return null;
			}
		});
		try
		{
			new BanEntry();
			fail("consistent data without key: licence accepted");
		}
		catch(BanLicenseException e)
		{
			// refused
		}
	}
}
