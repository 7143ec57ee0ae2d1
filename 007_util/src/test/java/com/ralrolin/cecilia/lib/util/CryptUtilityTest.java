package com.ralrolin.cecilia.lib.util;

import org.junit.Assert;
import org.junit.Test;

/**
 * The licence rows written by SeqLicense/DefaultLicense (cryptData) must read back through
 * decryptData with the same company.
 */
public class CryptUtilityTest extends TestUtility {

    @Test
    public void testRoundTrip() {
        String company = "ACME Corp";
        String host = "00-1A-2B-3C-4D-5E;00-1A-2B-3C-4D-5F";
        // The whole host list, semicolon included, must come back unchanged.
        String crypted = CryptUtility.cryptData(host, company);
        // A result equal to the input would mean nothing was encrypted.
        Assert.assertNotEquals(host, crypted);
        Assert.assertEquals(host, CryptUtility.decryptData(crypted, company));
        // another company does not read it back
        Assert.assertNotEquals(host, CryptUtility.decryptData(crypted, "Other"));
    }
}
