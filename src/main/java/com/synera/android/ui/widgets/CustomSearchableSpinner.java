package com.synera.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

/**
 * Searchable spinner that opens its picker on a lifted finger and never twice at once: the static
 * flag stays set while a picker is open, until the window gets focus back or a caller clears it
 * on selection.
 */
public class CustomSearchableSpinner extends SearchableSpinner implements View.OnTouchListener {

    public static boolean isSearchableSpinnerDialogOpen = false;

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    /**
     * Shown as the picker's prompt.
     */
    public void setTitle(String title) {
        setPrompt(title);
    }

    /**
     * Consumes every touch; ACTION_UP opens the picker unless the spinner is disabled or a picker
     * is already open. Callers also invoke it directly to reopen the picker.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && !isSearchableSpinnerDialogOpen) {
            isSearchableSpinnerDialogOpen = performClick();
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The picker takes the focus while it is open, so getting it back means it was closed.
        if (hasWindowFocus) {
            isSearchableSpinnerDialogOpen = false;
        }
    }
}
