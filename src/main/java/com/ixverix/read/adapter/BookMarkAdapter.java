/*
 * Binds each bookmark to a list row as one line of text: a colored, numbered prefix built from the
 * title, followed by the description with its whitespace stripped. The list library calls convert
 * for each row, which casts the item and hands it to bindBookMark.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.quavatra.base.manager.support.BookMark;
import com.ixverix.read.R;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class BookMarkAdapter extends EasyLVAdapter {

    public BookMarkAdapter(Context context, List data) {
        super(context, data, R.layout.item_read_mark);
    }

    public void bindBookMark(EasyLVHolder holder,int position, BookMark mark) {
        TextView textView = (TextView) holder.getView(R.id.tvMarkItem);
        // Position is zero-based, so the first bookmark, with title "Ch1", gets the prefix "1.
        // Ch1: ".
        SpannableString span = new SpannableString((position + 1) + ". " + mark.title + ": ");
        // The span covers only the prefix and is exclusive at its end, so the description appended
        // next keeps the default text color.
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.light_coffee)), 0,
                span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(span);
        if (mark.desc != null) {
            // Removes every ideographic space (U+3000), ASCII space and newline, so a multi-line
            // description shows as one run. A null desc leaves the row with only the prefix.
            String desc = mark.desc.replaceAll("\u3000", "").replaceAll(" ", "").replaceAll("\n", "");
            textView.append(desc);
        }
    }

    @Override
    public void convert(EasyLVHolder holder, int position, Object item) {
        bindBookMark(holder,position, (BookMark) item);
    }
}
