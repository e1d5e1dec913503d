/*
 * Shows a single-choice list of page-turn styles at indexes 0 to 2: simulated page curl,
 * horizontal slide and none. Tapping a row saves that index under "flipStyle" and then passes it
 * to the optional listener.
 */
package com.ixverix.read.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quavatra.base.manager.PrefsManager;
import com.ixverix.read.adapter.TextChoiceAdapter;

import java.util.Arrays;

/**
 * Lists the three flip styles with the saved one highlighted. The picked index is stored as
 * "flipStyle", which the reader reads when it opens, and passed on to the listener.
 */
public class FlipStyleSelectDialog extends DialogFragment {

    public static final String TAG = "FlipStyleSelectDialog";

    public interface StyleSelectListener {
        void onStyleSelected(int position);
    }

    /**
     * Optional; when it is null the choice is still saved.
     */
    private StyleSelectListener styleSelectListener;

    public void setStyleSelectListener(StyleSelectListener listener) {
        styleSelectListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Row order fixes the stored value: 0 is curl, 1 is horizontal, 2 is none.
        TextChoiceAdapter adapter = new TextChoiceAdapter(getActivity(),
                Arrays.asList("模拟翻书效果", "水平翻页效果", "无效果"));
        // 2 when nothing is saved, as in the reader.
        adapter.setSelectedIndex(PrefsManager.getInstance().getInt("flipStyle", 2));
        return new AlertDialog.Builder(getActivity())
                .setTitle("翻页方式")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before the listener runs, so a listener that reads the preference
                        // already sees the new style. Choosing a row of an adapter-backed
                        // AlertDialog also closes the dialog.
                        PrefsManager.getInstance().putInt("flipStyle", which);
                        if (styleSelectListener != null) {
                            styleSelectListener.onStyleSelected(which);
                        }
                    }
                })
                .create();
    }
}
