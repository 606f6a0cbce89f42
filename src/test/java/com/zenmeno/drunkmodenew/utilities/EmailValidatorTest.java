/*
 * Checks EmailValidator.isValid on one full address with a plus tag and a subdomain, and on
 * broken, spaced, empty and null input.
 */
package com.zenmeno.drunkmodenew.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailValidatorTest {

    /**
     * JUnit runs this after every test.
     */
    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    /**
     * The address check the profile's e-mail change rests on.
     */
    @Test
    public void addressCheckAcceptsOnlyAddresses() {
        assertTrue(EmailValidator.isValid("ann.example+tag@mail.example.com"));
        assertFalse(EmailValidator.isValid("ann@"));
        assertFalse(EmailValidator.isValid("ann example.com"));
        // A trailing space alone is enough to fail, so the check does no trimming.
        assertFalse(EmailValidator.isValid("ann@example.com "));
        assertFalse(EmailValidator.isValid(""));
        // The cast sends null to the String-typed isValid.
        assertFalse(EmailValidator.isValid((String) null));
    }
}
