/*
 * Callback from a picker with the tapped view and its list position.
 */
package com.ixverix.read.view.datepicker;

import android.view.View;

/**
 * Told when the user confirms a choice in a picker.
 */
public interface OnPickerSelectListener {
    void onPickerSelect(View view, int position);
}
