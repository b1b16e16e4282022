package app.ui;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Rejects any edit that would leave the field outside the pattern, e.g. with (5, 2) "123.45"
 * passes but "123.456" and "123456" are refused.
 */
public class DecimalInputFilter implements InputFilter {
    Pattern pattern;

    public DecimalInputFilter(int digitsBeforeZero,int digitsAfterZero) {
        pattern= Pattern.compile("[0-9]{0,"+(digitsBeforeZero)+"}+((\\.[0-9]{0,"+(digitsAfterZero)+"})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Build the text as it would look after the edit and reject the edit if it no longer matches.
        StringBuilder builder= new StringBuilder(dest);
        builder.insert(dstart, source, start, end);
        if(!pattern.matcher(builder.toString()).matches()) {
            // Returning an empty string drops the typed input; returning null keeps it unchanged.
            return "";
        }
        return null;
    }
}
