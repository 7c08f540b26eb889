/*
 * Drives EditInputMoneyFilter through a Robolectric EditText, one appended key at a time or by
 * replacing a selected range, and checks the text that is kept.
 */
package com.brirerel.rongledai.utils;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The money field's filter, key by key: digits and one point, no leading point or double zero, two decimals. */
@RunWith(RobolectricTestRunner.class)
public class EditInputMoneyFilterTest {

    /**
     * Each append runs the filter on its own, so every key is judged against the text already
     * kept, as when typing.
     */
    private static String typeKeys(String keys) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{new EditInputMoneyFilter()});
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
        return field.getText().toString();
    }

    @Test
    public void keepsAMoneyAmount() {
        // Traced: 0 kept, the second 0 refused, the point kept, the second point refused, two 5s
        // kept, the third 5 refused as a third decimal, and a refused as not a digit.
        assertEquals("0.55", typeKeys("00..555a"));
        assertEquals("12.3", typeKeys("12.3.")); // a second point is refused
        // A leading point is refused, so only the 5 stays.
        assertEquals("5", typeKeys(".5"));
        // The x is dropped and the digits around it still join into 120.5.
        assertEquals("120.5", typeKeys("1x20.5"));
    }

    @Test
    public void aKeyTypedOverSelectedDigitsReplacesThem() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{new EditInputMoneyFilter()});
        field.setText("125.5");
        // An Editable's replace also passes through the field's filters, so the 8 is checked as if
        // typed over the selected range.
        field.getText().replace(1, 3, "8"); // "25" selected, 8 typed
        assertEquals("18.5", field.getText().toString());
    }
}
