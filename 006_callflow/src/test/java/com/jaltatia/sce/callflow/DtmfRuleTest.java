package com.jaltatia.sce.callflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The DTMF rule that the menu choice, link and property validators apply. The validators
 * themselves write workspace markers and need the running platform.
 */
class DtmfRuleTest {

    @Test
    void keysOfTheTelephoneKeypadAreAccepted() {
        assertEquals('\0', CallflowPlugin.isValidDTMF("0123456789*#ABCD"));
        // Lower case "a" passes as the keypad key A.
        assertEquals('\0', CallflowPlugin.isValidDTMF("a"));
        // An empty string has no key outside the keypad, so '\0' is returned.
        assertEquals('\0', CallflowPlugin.isValidDTMF(""));
        // the first key outside the keypad is reported, upper-cased
        assertEquals('E', CallflowPlugin.isValidDTMF("12e4"));
        // A sign is reported unchanged, since upper-casing does not alter it.
        assertEquals('+', CallflowPlugin.isValidDTMF("+1"));
    }
}
