/*
 * Computes a keyed HMAC-SHA256 digest of licence data and returns it as 64 lower-case hex digits,
 * one pair for each of the 32 digest bytes, with no state kept between calls.
 */
package com.ralrolin.cecilia.lib.ban;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypting of licence data.
 */
public class CryptData
{
	private CryptData()
	{
	}

	/** HMAC-SHA256 of data under key, as lower-case hexadecimal. */
	public static String cryptData(String data, String key)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for(byte b : digest)
			{
				// The high nibble comes first; masking with 0xF drops the sign extension of
				// negative bytes, e.g. byte -1 gives "ff".
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		}
		catch(GeneralSecurityException e)
		{
			// A missing algorithm or a rejected key becomes unchecked.
			throw new IllegalStateException(e);
		}
	}
}
