package com.elvivex.spearnative.helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provides methods to convert some types of word numbers to digit numbers.
 */
public class WordParser
{
    /**
     * Map containing number word values.
     */
    private static Map<String, Long> numberWords = new HashMap<String, Long>() {{
        // The zero words and the tens are also in multiplierWords, but wordsToDigits checks this
        // map first, so they are always read as numbers.
        put("zero", 0L); put("o", 0L); put("oh", 0L);
        put("one", 1L); put("two", 2L); put("three", 3L); put("four", 4L); put("five", 5L);
        put("six", 6L); put("seven", 7L); put("eight", 8L); put("nine", 9L); put("niner", 9L);
        put("ten", 10L); put("eleven", 11L); put("twelve", 12L); put("thirteen", 13L);
        put("fourteen", 14L); put("fifteen", 15L); put("sixteen", 16L);
        put("seventeen", 17L); put("eighteen", 18L); put("nineteen", 19L);
        put("twenty", 20L); put("thirty", 30L); put("forty", 40L); put("fifty", 50L);
        put("sixty", 60L); put("seventy", 70L); put("eighty", 80L); put("ninety", 90L);
    }};

    /**
     * Map containing multiplier word values.
     */
    private static Map<String, Long> multiplierWords = new HashMap<String, Long>() {{
        // For the zero words and the tens, these values only set the limit that decides whether
        // the next number word is added or appended. Only hundred, thousand, million and billion
        // scale a group.
        put("zero", 0L); put("o", 0L); put("oh", 0L);
        put("twenty", 20L); put("thirty", 30L); put("forty", 40L); put("fifty", 50L);
        put("sixty", 60L); put("seventy", 70L); put("eighty", 80L); put("ninety", 90L);
        put("hundred", 100L); put("thousand", 1000L); put("million", 1000000L);
        put("billion", 1000000000L);
    }};

    /**
     * Check if the word corresponds to the zero digit
     * @param word Word to check
     * @return true if the word matches with anyone of zero, o or oh
     */
    private static Boolean isZeroWord(String word) {
        return word.equalsIgnoreCase("zero") || word.equalsIgnoreCase("oh") || word.equalsIgnoreCase("o");
    }

    /*
     * Checks if number contains the decimal part as 'point' or 'dot'
     */
    private static boolean containsDecimalPoint(String number) {
        // A split gives more than one part only when text follows the word, so a trailing 'point'
        // or 'dot' needs the endsWith check. The words match anywhere in the text, including
        // inside other words.
        return (number.split("point").length > 1) || (number.split("dot").length > 1) || (endsWithDecimalPoint(number));
    }

    /*
     * Checks if the number ends with a decimal point
     */
    private static boolean endsWithDecimalPoint(String number) {
        return number.endsWith("point") || number.endsWith("dot");
    }

    /**
     * Transforms a spoken number into its digit value
     *
     * @param word Spoken number
     * @return Transformed number into its digit value
     */
    public static String parseWord(String word) throws Exception {
        String strToParse = word.trim();

        // The text stays upper case until it is lowered below, so every 'and' check ignores case.
        if (strToParse.toUpperCase().startsWith("AND"))
            strToParse = strToParse.toUpperCase().replaceFirst("AND", " ");

        strToParse = strToParse.toUpperCase().replace(" AND ", " ");
        strToParse = strToParse.toUpperCase().replace(" AND", " ");

        strToParse = strToParse.toLowerCase(Locale.getDefault());
        String strResult = "";

        // Detect negative sign if word contained the word 'negative'.
        // Then convert the input to positive value for easier treatment.
        if (strToParse.contains("negative")) {
            // Only the text after the first 'negative' is kept. Anything before it is dropped.
            strResult = "-";
            // Split the word number and remove the 'negative' word in the beginning.
            strToParse = strToParse.split("negative")[1];
        }

        // Trim the whitespaces before and after string.
        strToParse = strToParse.trim();

        // Handle the decimal portion if the spoken word consists of it.
        boolean hasDecimalPortion = containsDecimalPoint(strToParse);
        String[] decimal = {strToParse};

        if (hasDecimalPortion) {
            // If the given input number contains decimal portion, then we treat the
            // number before and after the decimal point separately, and join the results later.
            // The decimalDelimiter is used to split the decimal digits and the integer digits.
            String decimalDelimiter = "point";
            // The missing side gets a zero so the split yields two parts. For example, 'point
            // five' becomes 'zero point five' (0.5), and 'three point' becomes 'three point zero'
            // (3.00).
            if (strToParse.startsWith("point") || strToParse.startsWith("dot") || endsWithDecimalPoint(strToParse)) {
                if (strToParse.startsWith("point") || strToParse.startsWith("dot")) {
                    // Without a whole number portion, prepend a zero so that both
                    // portions exist after splitting.
                    strToParse = "zero " + strToParse;
                } else if (endsWithDecimalPoint(strToParse)) {
                    strToParse = strToParse + " zero";
                }
            }
            // 'point' is tried first. 'dot' is used only when 'point' does not split the text.
            decimal = strToParse.split(decimalDelimiter);
            if (decimal.length == 1) {
                decimalDelimiter = "dot";
                decimal = strToParse.split(decimalDelimiter);
            }
        }

        // The first array field contains the whole number portion of the number
        // to parse/interpret, the second array field contains the decimal portion.
        for (String decimalPortion : decimal) {
            decimalPortion = decimalPortion.trim();
            String[] arrWords = decimalPortion.split(" ");
            strResult += wordsToDigits(Arrays.asList(arrWords));
            // This runs once, after the whole-number part, and places the '.' between the two
            // parts.
            if (hasDecimalPortion) {
                strResult += (".");
                String decimalDigitPortion = decimal[1].trim();
                String[] decimalWords = decimalDigitPortion.split(" ");
                // Each zero(0) the decimal digits begin with is prepended,
                // otherwise it would be dropped.
                for (int i = 0; i < decimalWords.length && isZeroWord(decimalWords[i]); i++) {
                    strResult += ("0");
                }
                hasDecimalPortion = false;
            }
        }
        return strResult;
    }

    /**
     * Transforms a list of number words into a numerical value.
     *
     * @param words List of numbers which should be converted
     * @return Transformed number into its digit value
     * @throws Exception if a word is not a number
     */
    private static String wordsToDigits(List<String> words) throws Exception
    {
        // result holds groups closed by thousand, million or billion. partialResult holds the
        // group still being built. The answer is their sum.
        long result = 0;
        long partialResult = 0;
        long multiplier = 0;
        // maxN is the multiplier value of the previous word. It starts at Integer.MAX_VALUE, above
        // every multiplier, so the first number word is always added.
        long maxN = Integer.MAX_VALUE;

        // Iterate the number words and add their values to form the result number
        for ( String word : words ) {

            // Current number word value
            word = word.toLowerCase();

            // Current multiplier word value
            if (multiplierWords.containsKey(word)) {
                multiplier = multiplierWords.get(word);
            } else {
                multiplier = 0;
            }

            if (numberWords.containsKey(word)) {
                long value = numberWords.get(word);  // Store the number

                // A number word is added when the previous limit exceeds its own multiplier value,
                // so 'twenty one' gives 21. Otherwise its digits are appended: 'one two' gives 12
                // and 'nineteen ninety' gives 1990.
                if (maxN > multiplier) {   // the previous word allows adding the value
                    partialResult = partialResult + value; // add the new output
                }

                else{
                    // Digits spoken one after another: append the value's digits
                    // to the number formed so far.
                    for (int i = 0; i< String.valueOf(value).length(); i++) {
                        // Check if the result can be divided by 10
                        if (result % 10 == 0) {
                            result = result / 10;
                        }
                    }
                    long sum = result + partialResult;
                    // This is 10 raised to the digit count of value, e.g. 10 for 3 and 100 for 20.
                    long numberOfZeros = (long) Math.pow(10, Long.toString(value).length()); // Shift by the value's digit count
                    partialResult = sum * numberOfZeros + value;
                    result = 0;
                }
            } else if (word.equals("hundred")) {
                // A bare 'hundred' counts as 100. Hundred scales only the current group, so 'two
                // hundred' gives 200.
                if (partialResult == 0) {
                    partialResult = 1;
                }
                partialResult = partialResult * 100;
            } else if (multiplierWords.containsKey(word)) {
                if (partialResult == 0) {
                    partialResult = 1;
                }
                result += partialResult * multiplierWords.get(word);
                partialResult = 0;
            } else {
                // This is also reached for empty tokens, which come from empty input or repeated
                // spaces.
                throw new Exception("invalid number: '" + word + "' is not a number");
            }

            // A zero word divides the limit by ten. Every other word replaces the limit with its
            // own multiplier value, which is 0 for plain number words.
            if (isZeroWord(word))
                maxN = maxN / 10;
            else
                maxN = multiplier;
        }

        return String.valueOf(result + partialResult);
    }
}
