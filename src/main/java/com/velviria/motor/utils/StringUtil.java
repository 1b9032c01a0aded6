package com.velviria.motor.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

/**
 * Null-safe string checks, the bike Bluetooth address format and the clickable part of a tip text.
 */
public class StringUtil {

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlank(String str) {
        // trim removes only characters up to U+0020, so a non-breaking space counts as content.
        return str == null || str.trim().length() == 0;
    }

    /**
     * True for null and "" only; whitespace counts as content.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Exact comparison; two nulls are equal.
     */
    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Turns the bike's Bluetooth field (with or without separators, any case) into the
     * "AA:BB:CC:DD:EE:FF" form the Bluetooth client connects to.
     */
    public static String bluetoothMac(String bluetooth) {
        if (bluetooth == null) {
            return "";
        }
        // Everything but hex digits is dropped, so "aa-bb-cc-dd-ee-ff" and "AABBCCDDEEFF" give the
        // same result.
        String hex = bluetooth.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
        StringBuilder mac = new StringBuilder();
        // A trailing odd digit is dropped ("ABC" gives "AB"). The length is not checked, so ten
        // digits give five groups.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            if (mac.length() > 0) {
                mac.append(':');
            }
            mac.append(hex, i, i + 2);
        }
        return mac.toString();
    }

    /**
     * Applies the span to the part of the text between the first "《" and the last "》" (both
     * included), or to the whole text when it has no such part, and makes the TextView follow the
     * link taps.
     */
    public static SpannableString setSpanString(ClickableSpan clickableSpan, String text, TextView textView) {
        SpannableString spannableString = new SpannableString(text);
        int start = text.indexOf('《');
        int end = text.lastIndexOf('》');
        // A missing mark, or "》" before "《", falls back to the whole text.
        if (start < 0 || end < start) {
            start = 0;
            // end is inclusive here, hence end + 1 below. For "Agree 《Terms》" the span covers 6 to
            // 13.
            end = text.length() - 1;
        }
        spannableString.setSpan(clickableSpan, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without this movement method, taps on the span do not reach the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return spannableString;
    }
}
