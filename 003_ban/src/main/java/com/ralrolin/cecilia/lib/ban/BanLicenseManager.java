package com.ralrolin.cecilia.lib.ban;

/**
 * Licence of BAN. An application defines its manager, which gives the licence data blocks
 * (1 product name, 2 name crypted with the key, 3 the key) and may add its own validation.
 */
public abstract class BanLicenseManager
{
	/**
	 * Shared by every process. It is read and written only under the class lock.
	 */
	private static BanLicenseManager __manager;

	/** Makes manager the one used by the following licence checks. */
	public static synchronized void defineManager(BanLicenseManager manager)
	{
		__manager = manager;
	}

	/** Extra validation of the application for a process. */
	protected abstract void validLicense(BanProcess process) throws BanLicenseException;

	/** Licence data block of index value, or null. */
	protected abstract byte[] getData(int value);

	/**
	 * Checks the licence for a process.
	 *
	 * @throws BanLicenseException without a manager, when its data don't agree, or when its
	 *             own validation refuses the process
	 */
	static void verifyLicense(BanProcess process) throws BanLicenseException
	{
		BanLicenseManager manager;
		// Copied under the lock, so a concurrent defineManager cannot swap the manager between the
		// checks below.
		synchronized(BanLicenseManager.class)
		{
			manager = __manager;
		}
		if(manager == null)
		{
			throw new BanLicenseException("No BAN licence manager defined");
		}
		byte[] name = manager.getData(1);
		byte[] crypted = manager.getData(2);
		byte[] key = manager.getData(3);
		if(name == null || crypted == null || key == null)
		{
			throw new BanLicenseException("BAN licence data missing");
		}
		// The check passes only when block 2 equals the HMAC of block 1 under block 3, written as
		// lower-case hex text.
		String expected = CryptData.cryptData(new String(name), new String(key));
		if(!expected.equals(new String(crypted)))
		{
			throw new BanLicenseException("BAN licence data invalid");
		}
		manager.validLicense(process);
	}
}
