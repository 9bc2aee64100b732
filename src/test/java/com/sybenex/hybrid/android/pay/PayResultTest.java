/*
 * Checks PayResult's brace matching: nested braces and a ';' inside a value stay in that value,
 * and empty braces give an empty string, not null.
 */
package com.sybenex.hybrid.android.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void parsesEachValueToItsMatchingBrace() {
        PayResult braces = new PayResult("resultStatus={9000};memo={};result={{\"a\":{\"b\":\"x;y\"}}}");
        assertEquals("9000", braces.getResultStatus());
        assertEquals("{\"a\":{\"b\":\"x;y\"}}", braces.getResult());

        // For "{}", depth reaches 0 at the first character after '={', so the value is the empty
        // substring.
        PayResult empty = new PayResult("resultStatus={};memo={m};result={}");
        assertEquals("", empty.getResultStatus());
        assertEquals("", empty.getResult());
    }
}
