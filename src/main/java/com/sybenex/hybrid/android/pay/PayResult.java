/*
 * Splits a raw payment answer into resultStatus, memo and result by reading key={value} pairs from
 * left to right. Only resultStatus and result have getters. A field stays null when the input is
 * null or empty, or when its key never appears.
 */
package com.sybenex.hybrid.android.pay;

import android.text.TextUtils;

public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    /**
     * Parses Alipay's answer resultStatus={…};memo={…};result={…}; a value ends at its
     * matching brace, so it may hold braces of its own.
     */
    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) return;
        int i = 0;
        while (i < rawResult.length()) {
            int open = rawResult.indexOf("={", i);
            if (open < 0) break;
            // The key is all text from i up to '={'. Any stray text before a pair becomes part of
            // the key, and that pair is then ignored.
            String key = rawResult.substring(i, open);
            int depth = 1;
            int j = open + 2;
            // For result={{"a":1}}, depth goes 1, 2, 1, 0. The loop stops with j one past the
            // closing brace, so j - 1 ends the value.
            for (; j < rawResult.length() && depth > 0; j++) {
                char c = rawResult.charAt(j);
                if (c == '{') depth++;
                else if (c == '}') depth--;
            }
            // If the braces never balance, the value runs to the end of the string.
            String value = rawResult.substring(open + 2, depth == 0 ? j - 1 : j);
            if (key.equals("resultStatus")) resultStatus = value;
            else if (key.equals("memo")) memo = value;
            else if (key.equals("result")) result = value;
            // skips the ';' between the pairs
            i = j + 1;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
