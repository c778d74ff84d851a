/*
 * Checks that an activation key encrypted for one install id decrypts back only with that id,
 * giving null for another. It also checks that TPKeyDecoder refuses a licence key with
 * InvalidLicenseException.
 */
package com.hp.sdn.app.sentinel.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.hp.autopassj.exception.license.InvalidLicenseException;

import org.junit.Test;

public class ActivationKeyTest {

    @Test
    public void activationKeyDecryptsOnlyWithItsInstallId() {
        String encrypted = TPKeyDecryptor.encrypt("activation-key-1", "install-a");
        assertNotEquals("activation-key-1", encrypted);
        assertEquals("activation-key-1", TPKeyDecryptor.decrypt(encrypted, "install-a"));
        assertNull(TPKeyDecryptor.decrypt(encrypted, "install-b"));
    }

    @Test(expected = InvalidLicenseException.class)
    public void licenceKeyIsRefused() throws Exception {
        new TPKeyDecoder("any-licence-key");
    }
}
