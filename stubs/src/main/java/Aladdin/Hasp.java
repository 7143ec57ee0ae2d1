/*
 * Stand-in for the protection-key API (a licence device that can't be had here).
 * Only the members that core/ConfigManager calls. No key is ever present: every call fails
 * and the last error is HASP_HASP_NOT_FOUND, the status 7 of ConfigManager's own table.
 */
package Aladdin;

public class Hasp {

	public static final int HASP_FILEID_RO = 0xfff0;

	public static final String HASP_KEYINFO = "<haspformat format=\"keyinfo\"/>";

	public static final int HASP_HASP_NOT_FOUND = 7;

	private int lastError = HASP_HASP_NOT_FOUND;

	public Hasp(long feature) {
		// no key: the feature is never served
	}

	/**
	 * Always fails, as with no key attached; the real Hasp login succeeds when a key serving the
	 * feature is present.
	 */
	public boolean login(String vendorCode) {
		return fail();
	}

	public boolean loginScope(String scope, String vendorCode) {
		return fail();
	}

	public boolean logout() {
		return fail();
	}

	public boolean read(int fileId, int offset, byte[] buffer) {
		return fail();
	}

	public boolean decrypt(byte[] data) {
		return fail();
	}

	public String getSessionInfo(String format) {
		fail();
		return null;
	}

	public int getLastError() {
		return lastError;
	}

	private boolean fail() {
		lastError = HASP_HASP_NOT_FOUND;
		return false;
	}
}
