package com.ralrolin.cecilia.lib.ban;

/**
 * An object bound to the BanEntry that created it.
 */
public interface BanConnected
{
	/**
	 * The entry whose process created this object.
	 */
	public BanEntry getBanEntry();
}
