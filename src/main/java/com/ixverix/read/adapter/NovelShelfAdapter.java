/*
 * Renders the bookshelf in card or list mode. Each book shows its cover, name, reading progress
 * and an update label, and any item whose articleId is null is drawn as an add-book entry. setData
 * copies the books but keeps the caller's update-count map by reference. setCardMode only flips
 * the flag that the next getView reads, and neither call notifies the view. Progress compares the
 * bookmark count with the chapter total in lastupadtechap, and the update label depends on a
 * stored preference and on the count map.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavatra.base.manager.PrefsManager;
import com.ixverix.read.R;
import com.ixverix.read.api.DateUtil;
import com.ixverix.read.model.NovLibModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NovelShelfAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private Boolean cardMode;
    private List<NovLibModel> novels = new ArrayList<>();
    /**
     * Maps an articleId to an update count and may be null, in which case no book shows the update
     * label. Only a count of exactly 1 turns the label on.
     */
    private Map<String, Integer> updateCounts;

    public NovelShelfAdapter(Context context, Boolean cardMode) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.cardMode = cardMode;
    }

    /**
     * Takes effect only when rows are next bound, since getView chooses the layout from this flag
     * each time it runs.
     */
    public void setCardMode(Boolean cardMode) {
        this.cardMode = cardMode;
    }

    /**
     * The books are copied into the adapter's own list. The count map is stored as given, so later
     * changes the caller makes to it show on the next rebind.
     */
    public void setData(List<NovLibModel> data, Map<String, Integer> updateCounts) {
        this.novels.clear();
        this.novels.addAll(data);
        this.updateCounts = updateCounts;
    }


    @Override
    public int getCount() {
        return novels != null ? novels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return novels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (cardMode) {
            NovelShelfViewHolder viewHolder;
            if (view == null) {
                viewHolder = new NovelShelfViewHolder();
                view = inflater.inflate(R.layout.view_novel_card_item, null);
                viewHolder.topLabel = (ImageView) view.findViewById(R.id.ivTopLabel);
                viewHolder.nameText = (TextView) view.findViewById(R.id.tvNovelName);
                viewHolder.progressText = (TextView) view.findViewById(R.id.ivUnReadDot);
                viewHolder.cover = (ImageView) view.findViewById(R.id.card_imgBookIcon);
                view.setTag(viewHolder);
            } else {
                viewHolder = (NovelShelfViewHolder) view.getTag();
            }

            NovLibModel novel = novels.get(position);
            // A null articleId marks the add-book entry, handled in the else branch below. Any
            // other item is drawn as a real book.
            if (novel.articleId != null) {
                Glide.with(context).load(novel.cover).placeholder(R.drawable.cover_default1)
                        .into(viewHolder.cover);
                viewHolder.nameText.setText(novel.articleName);
                if (novel.lastReadChapterId != null) {
                    viewHolder.progressText.setMaxLines(1);

                    // lastupadtechap is split on '|' and must give exactly three parts, the middle
                    // one holding the chapter total. Otherwise the card shows the raw bookmark
                    // count as a chapter number. Java's split drops trailing empty parts, so
                    // "a|120|" gives two parts and takes this fallback.
                    if (novel.lastupadtechap == null || novel.lastupadtechap.split("\\|").length != 3) {
                        viewHolder.progressText.setText("读到" + novel.bookMarks + "章");
                    } else {
                        // parseInt throws if the middle part is not a decimal integer.
                        int maxChapter = Integer.parseInt(novel.lastupadtechap.split("\\|")[1]);
                        if (maxChapter > 0 && maxChapter > novel.bookMarks) {
                            // For example, 30 bookmarks out of a total of 120 gives 25.0, which
                            // "#0.00" formats as 25.00, so the text reads 读到25.00%.
                            float percentage = novel.bookMarks * 100.0F / maxChapter;
                            DecimalFormat df = new DecimalFormat("#0.00");
                            viewHolder.progressText.setText("读到" + df.format(percentage) + "%");
                        } else if (maxChapter <= novel.bookMarks) {
                            // A bookmark count at or past the total reads as 100%, for example 120
                            // of 120 or 130 of 120.
                            viewHolder.progressText.setText("读到100%");
                        } else {
                            // Reached only when the total is 0 or less and still above bookMarks.
                            // The card then falls back to showing the chapter count.
                            viewHolder.progressText.setText("读到" + novel.bookMarks + "章");
                        }
                    }
                } else {
                    viewHolder.progressText.setText("未读");
                }

                // The label shows only while the reNovelUpdate preference is on (true when unset)
                // and this book's count is exactly 1. A count of 2, or no entry for the book,
                // hides it.
                if (PrefsManager.getInstance().getBoolean("reNovelUpdate", true)) {
                    int size = 0;
                    if (updateCounts != null && updateCounts.containsKey(novel.articleId)) {
                        size = updateCounts.get(novel.articleId);
                    }
                    if (updateCounts != null && size == 1) {
                        viewHolder.topLabel.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.topLabel.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.topLabel.setVisibility(View.GONE);
                }
            } else {
                // A new Glide request on this view replaces any pending one for the recycled
                // cover, so a late book cover cannot overwrite the add icon set next. This request
                // may itself fail later, and then shows its placeholder, so that is the add icon too.
                Glide.with(context).load("").placeholder(R.drawable.add_novel)
                        .into(viewHolder.cover);
                viewHolder.cover.setImageResource(R.drawable.add_novel);
                viewHolder.nameText.setText("添加书籍");
                // Progress text is cleared and the label hidden, because a recycled card can still
                // hold a book's values from its previous binding.
                viewHolder.progressText.setText("");
                viewHolder.topLabel.setVisibility(View.GONE);
            }
        } else {
            NovelShelfViewHolder viewHolder;
            if (view == null) {
                viewHolder = new NovelShelfViewHolder();
                view = inflater.inflate(R.layout.view_novel_list_item, null);
                viewHolder.topLabel = (ImageView) view.findViewById(R.id.ivTopLabel);
                viewHolder.nameText = (TextView) view.findViewById(R.id.tvNovelName);
                viewHolder.progressText = (TextView) view.findViewById(R.id.tvRecommendShort);
                viewHolder.timeText = (TextView) view.findViewById(R.id.tvTime);
                viewHolder.cover = (ImageView) view.findViewById(R.id.ivRecommendCover);

                view.setTag(viewHolder);
            } else {
                viewHolder = (NovelShelfViewHolder) view.getTag();
            }

            NovLibModel novel = novels.get(position);
            if (novel.articleId != null) {
                Glide.with(context).load(novel.cover).placeholder(R.drawable.cover_default1)
                        .into(viewHolder.cover);
                viewHolder.nameText.setText(novel.articleName);
                if (novel.lastReadChapterId != null) {
                    // List mode checks the same three-part format and applies the same percentage
                    // and 100% rules as card mode. For example, 45 of 90 bookmarks reads 50.00%.
                    if (novel.lastupadtechap != null && novel.lastupadtechap.split("\\|").length == 3) {
                        int maxChapter = Integer.parseInt(novel.lastupadtechap.split("\\|")[1]);
                        if (maxChapter > 0 && maxChapter > novel.bookMarks) {
                            float percentage = novel.bookMarks * 100.0F / maxChapter;
                            DecimalFormat df = new DecimalFormat("#0.00");
                            viewHolder.progressText.setText("读到" + df.format(percentage) + "%");
                        } else if (maxChapter <= novel.bookMarks) {
                            viewHolder.progressText.setText("读到100%");
                        }
                    } else {
                        viewHolder.progressText.setText("读到" + novel.bookMarks + "章");
                    }

                    // The time line puts the relative time from lastTime before a read suffix.
                    // Unread books get an added suffix instead, built from the same lastTime.
                    viewHolder.timeText.setText(DateUtil.timeAgo("" + novel.lastTime) + "阅读");
                } else {
                    viewHolder.progressText.setText("未读");
                    viewHolder.timeText.setText(DateUtil.timeAgo("" + novel.lastTime) + "添加");
                }

                // Same update-label rule as in card mode: the preference must be on and this
                // book's count must be exactly 1.
                if (PrefsManager.getInstance().getBoolean("reNovelUpdate", true)) {
                    int size = 0;
                    if (updateCounts != null && updateCounts.containsKey(novel.articleId)) {
                        size = updateCounts.get(novel.articleId);
                    }
                    if (updateCounts != null && size == 1) {
                        viewHolder.topLabel.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.topLabel.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.topLabel.setVisibility(View.GONE);
                }
            } else {
                // A pending book cover of the recycled row is cancelled, so it cannot replace the add icon.
                Glide.clear(viewHolder.cover);
                viewHolder.cover.setImageResource(R.drawable.add_novel);
                viewHolder.nameText.setText("添加书籍");
                viewHolder.progressText.setText("");
                // Both text lines are cleared and the label hidden, since a recycled row can still
                // hold a book's progress, time and label.
                viewHolder.timeText.setText("");
                viewHolder.topLabel.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private class NovelShelfViewHolder {
        private TextView nameText;
        private TextView progressText;
        private ImageView cover;
        private TextView timeText;
        private ImageView topLabel;
    }
}
