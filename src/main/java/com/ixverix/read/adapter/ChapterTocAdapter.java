/*
 * Binds a book's chapter list to table-of-contents rows, highlighting the chapter being read and
 * marking priced chapters with a VIP icon. The check state is read once from the "check_info"
 * preference in the constructor, and while it is -1 no VIP icon is shown at all. The base
 * EasyLVAdapter calls convert for each row, which casts the item and hands it to bindChapter.
 * setCurrentChapter redraws the list, while setChapters only swaps the list reference.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.manager.PrefsManager;
import com.ixverix.read.R;
import com.ixverix.read.model.ChapterModel;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

/**
 * 书籍目录adapter
 */
public class ChapterTocAdapter extends EasyLVAdapter {
    /**
     * One-based chapter number: the row at position p is highlighted when this equals p + 1, so
     * chapter 3 highlights row index 2.
     */
    private int currentChapter;
    private String bookId;

    private boolean hasCheckInfo = false;
    private int checkState = -1;//验证状态，1为验证通过,-1验证失败

    public ChapterTocAdapter(Context context, List<ChapterModel> mList, String bookId, int currentChapter) {
        super(context, mList, R.layout.item_book_read_toc_list);
        this.mList = mList;
        this.currentChapter = currentChapter;
        this.bookId = bookId;
        // Any non-empty stored value counts as passed (state 1). An empty or absent value gives
        // -1, since TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(PrefsManager.getInstance().getString("check_info"))) {
            checkState = -1;
        } else {
            checkState = 1;
        }
    }

    public void setCurrentChapter(int chapter) {
        this.currentChapter = chapter;
        notifyDataSetChanged();
    }

    public void bindChapter(EasyLVHolder holder, int position, ChapterModel chapter) {


        TextView chapterNameView = (TextView) holder.getView(R.id.tvTocItem);
        ImageView vipView = (ImageView) holder.getView(R.id.img_isVip);
        chapterNameView.setText(chapter.chapterName);
        Drawable drawable;
        // The highlighted row gets the red text and the activated icon, and every other row is
        // reset to black text and the normal icon, so recycled rows never keep an old highlight.
        if (currentChapter == position + 1) {
            chapterNameView.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
            drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_toc_item_activated);
        } else {
            chapterNameView.setTextColor(ContextCompat.getColor(mContext, R.color.light_black));
            drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_toc_item_normal);
        }


        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        chapterNameView.setCompoundDrawables(drawable, null, null, null);
        if ("0".equals(chapter.saleprice)) {
            vipView.setVisibility(View.INVISIBLE);
        } else {
            vipView.setVisibility(View.VISIBLE);
        }

        // This decides the final visibility. The icon is hidden when the check failed; otherwise
        // it is hidden only for a sale price of exactly "0". Any other string, including null,
        // shows the icon.
        if (checkState == -1) {//未通过验证
            vipView.setVisibility(View.INVISIBLE);
        } else {
            //已通过则根据为0显示
            if ("0".equals(chapter.saleprice)) {
                vipView.setVisibility(View.INVISIBLE);
            } else {
                vipView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only replaces the backing list. Rows change after the next notifyDataSetChanged, for example
     * the one setCurrentChapter triggers.
     */
    public void setChapters(List<ChapterModel> chapters) {
        this.mList = chapters;
    }

    @Override
    public void convert(EasyLVHolder holder, int position, Object item) {
        ChapterModel chapter = (ChapterModel) item;
        bindChapter(holder, position, chapter);
    }

}
