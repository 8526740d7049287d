/*
 * Checks how WordParser turns spoken English numbers into digit strings and how it rejects words
 * that are not numbers.
 */
package com.elvivex.spearnative.helper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class WordParserTest {

    @Test
    public void spokenNumbersBecomeDigits() throws Exception {
        assertEquals("21", WordParser.parseWord("twenty one"));
        assertEquals("205", WordParser.parseWord("two hundred and five"));
        assertEquals("3400", WordParser.parseWord("three thousand four hundred"));
    }

    @Test
    public void digitsSpokenInARowAreAppended() throws Exception {
        // Number words with no multiplier between them are joined as digits, so nineteen ninety
        // gives 1990, and oh counts as zero.
        assertEquals("12", WordParser.parseWord("one two"));
        assertEquals("1990", WordParser.parseWord("nineteen ninety"));
        assertEquals("101", WordParser.parseWord("one oh one"));
    }

    @Test
    public void signAndDecimalPointAreKept() throws Exception {
        // Negative adds a minus sign and point adds a decimal point. Zeros after the point are
        // kept, so zero five gives .05.
        assertEquals("-3.5", WordParser.parseWord("negative three point five"));
        assertEquals("0.5", WordParser.parseWord("point five"));
        assertEquals("1.05", WordParser.parseWord("one point zero five"));
        assertEquals("1.005", WordParser.parseWord("one point zero zero five"));
    }

    @Test
    public void aWordThatIsNoNumberIsRefused() {
        try {
            // The exception message names the first word that is not a number.
            WordParser.parseWord("a million");
            fail("'a' was read as a number");
        } catch (Exception expected) {
            assertEquals("invalid number: 'a' is not a number", expected.getMessage());
        }
    }
}
