/*
 * Turns an auto-complete text field into a tap-to-open picker. On focus it hides the keyboard,
 * drops key input and closes any list. A short tap then opens or closes the list. An item click
 * stores its position for getPosition and clears the open flag. The right-hand compound drawable
 * is always replaced by an expand arrow when that resource loads.
 */
package jjit.jjit.com.jspinner;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import java.util.Calendar;

public class jSpinner extends AppCompatAutoCompleteTextView implements AdapterView.OnItemClickListener {

    /**
     * Stays -1 until the user clicks a list item, and is never reset afterwards.
     */
    private int selectedPosition = -1;
    private long lastTouchTime;
    /**
     * True only while the list was opened by a tap of this view; cleared on item click and on
     * focus loss.
     */
    private boolean popupShown;

    public jSpinner(Context context) {
        super(context);
        this.setOnItemClickListener(this);
    }

    public jSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnItemClickListener(this);
    }

    public jSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnItemClickListener(this);
    }

    public int getPosition() {
        return selectedPosition;
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true lets filtering and the dropdown run even when the field is empty.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // Filters with an empty string, so the list does not depend on whatever text the field
            // currently holds.
            performFiltering("", 0);
            // Close the keyboard
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            // With no key listener, typing cannot change the text; only list selection can.
            setKeyListener(null);
            // Gaining focus alone does not open the list; that needs a tap.
            dismissDropDown();
        } else {
            popupShown = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        popupShown = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_UP:
                final long pressDuration = Calendar.getInstance().getTimeInMillis()
                        - lastTouchTime;
                // Only quick taps toggle the list: down at 1000 ms and up at 1150 ms gives 150 and
                // toggles, while a 300 ms hold does nothing here.
                if (pressDuration < 200L) {
                    // The list may have been closed by back or an outside tap, so the flag alone
                    // is not enough.
                    if (popupShown && isPopupShowing()) {
                        dismissDropDown();
                        popupShown = false;
                    } else {
                        // Focusing first runs onFocusChanged, which closes any list, so
                        // showDropDown must come after it.
                        requestFocus();
                        showDropDown();
                        popupShown = true;
                    }
                }
                break;
        }
        // The event still reaches the base class for its normal touch handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left,
                                                        Drawable top, Drawable right, Drawable bottom) {
        Drawable drawableRight = ContextCompat.getDrawable(getContext(), R.drawable.ic_expand_more_black_18dp);
        if (drawableRight != null) {
            // Mutating first keeps the alpha change off other users of the same drawable; 128 of
            // 255 is about half opacity.
            drawableRight.mutate().setAlpha(128);
            right = drawableRight;
        }
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
