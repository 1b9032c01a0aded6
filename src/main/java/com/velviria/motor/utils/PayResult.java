package com.velviria.motor.utils;

/**
 * Reads the status from the payment SDK's result string, made of "key={value}" parts joined by
 * ";", e.g. "resultStatus={9000};memo={};result={...}". A missing status reads as null.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
    }

    /**
     * The text from "key={" up to the "}" that closes the part (the one before the next ";" part,
     * or the last "}" of the string), so a value may itself hold ";" or braces.
     */
    private static String getValue(String rawResult, String key) {
        String prefix = key + "={";
        // The first match wins. For "resultStatus={9000};memo={}", start becomes 14, "};" is found
        // at 18, and the value is "9000".
        int start = rawResult.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = rawResult.indexOf("};", start);
        if (end < 0) {
            end = rawResult.lastIndexOf('}');
        }
        // With no closing "}" after the key, end is -1 or an earlier index, so the status reads
        // null instead of substring throwing.
        if (end < start) {
            return null;
        }
        return rawResult.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
