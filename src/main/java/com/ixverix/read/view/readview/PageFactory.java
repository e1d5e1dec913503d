/*
 * Keeps the current chapter as one reformatted string. Each call to setText, setSize or
 * setFontSize rebuilds two parallel lists: pages holds {start, end} offsets and pageLines holds
 * the drawn lines, with the same index meaning the same page. Callers find their place through
 * offsets (getPageStart, then getPageIndex after re-paging), because page indexes change with size
 * and font. draw reads only pageLines, so it reflects the most recent paging.
 */
package com.ixverix.read.view.readview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.quavatra.base.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Splits a chapter's text into pages that fit a page of the given size at the given font size,
 * and draws a page: the chapter title at the top, the page's lines, the battery and the time at
 * the bottom. Each page is a range of the text (start inclusive, end exclusive), so a position
 * stays the same when the font size changes.
 */
public class PageFactory {

    private final int marginWidth;
    private final int headerHeight;
    private final int footerHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint batteryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private int width;
    private int height;
    private int fontSize;
    /**
     * Line height is about 1.4 times the font size: 40 gives 56 in integer math, and 33 gives 33 +
     * 13 = 46.
     */
    private int lineHeight;
    /**
     * The text as paged: paragraphs trimmed, indented by two ideographic spaces, one a line.
     */
    private String content = "";
    /**
     * Never empty after paginate: consecutive entries are contiguous, each start equal to the
     * previous end.
     */
    private final List<int[]> pages = new ArrayList<int[]>();
    private final List<List<String>> pageLines = new ArrayList<List<String>>();

    public PageFactory(int width, int height, int fontSize) {
        marginWidth = DensityUtil.dp2px(15);
        headerHeight = DensityUtil.dp2px(36);
        footerHeight = DensityUtil.dp2px(30);
        titlePaint.setTextSize(DensityUtil.dp2px(13));
        batteryPaint.setStrokeWidth(DensityUtil.dp2px(1));
        this.width = width;
        this.height = height;
        // setFontSize pages the still-empty text, so there is one empty page and the getters work
        // before setText.
        setFontSize(fontSize);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        paginate();
    }

    public void setFontSize(int px) {
        fontSize = px;
        lineHeight = px + px * 2 / 5;
        textPaint.setTextSize(px);
        paginate();
    }

    public void setText(String text) {
        StringBuilder builder = new StringBuilder();
        // Blank lines are dropped, so paragraphs end up separated by exactly one newline. The text
        // must not be null.
        for (String paragraph : text.split("\n")) {
            // The regex strips leading and trailing whitespace, including the ideographic space
            // U+3000, which Java's \s alone does not match.
            paragraph = paragraph.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
            if (paragraph.length() > 0) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                // The two-space indent is part of the text, so it counts in every offset.
                builder.append("\u3000\u3000").append(paragraph);
            }
        }
        content = builder.toString();
        paginate();
    }

    public void setColors(int contentColor, int titleColor) {
        textPaint.setColor(contentColor);
        titlePaint.setColor(titleColor);
        batteryPaint.setColor(titleColor);
    }

    /**
     * At least 1: an empty text gives one empty page.
     */
    public int getPageCount() {
        return pages.size();
    }

    /**
     * page must lie in 0..getPageCount()-1, otherwise List.get throws.
     */
    public int getPageStart(int page) {
        return pages.get(page)[0];
    }

    public int getPageEnd(int page) {
        return pages.get(page)[1];
    }

    public List<String> getLines(int page) {
        return pageLines.get(page);
    }

    /**
     * The page holding the text position; the last page for a position past the end.
     */
    public int getPageIndex(int offset) {
        for (int i = 0; i < pages.size(); i++) {
            // The first page whose exclusive end exceeds the offset wins. With pages {0,500} and
            // {500,1000}, offset 500 gives page 1. The single {0,0} page of an empty text gives 0
            // through the fallback.
            if (offset < pages.get(i)[1]) {
                return i;
            }
        }
        return pages.size() - 1;
    }

    /**
     * Breaks the text into lines no wider than the page, a paragraph always starting a new
     * line, and the lines into pages of as many as fit between header and footer.
     */
    private void paginate() {
        pages.clear();
        pageLines.clear();
        float maxWidth = width - 2 * marginWidth;
        // The line count is the room between header and footer over the line height: 1722 px of
        // room with 56 px lines gives 30. Tiny pages still get 1.
        int linesPerPage = Math.max(1, (height - headerHeight - footerHeight) / lineHeight);
        int length = content.length();
        int pos = 0;
        int pageStart = 0;
        List<String> lines = new ArrayList<String>();
        while (pos < length) {
            int lineStart = pos;
            float lineWidth = 0;
            while (pos < length && content.charAt(pos) != '\n') {
                float charWidth = textPaint.measureText(content, pos, pos + 1);
                // Characters are measured one by one. A line breaks before the character that
                // would overflow, but always takes at least one, so a character wider than the
                // line cannot stall the loop.
                if (lineWidth + charWidth > maxWidth && pos > lineStart) {
                    break;
                }
                lineWidth += charWidth;
                pos++;
            }
            lines.add(content.substring(lineStart, pos));
            // The newline ends the line without being drawn; it is counted in the range of the
            // page where that line ends.
            if (pos < length && content.charAt(pos) == '\n') {
                pos++;
            }
            // A page closes when it is full or the text ends; the next page starts at its end
            // offset.
            if (lines.size() == linesPerPage || pos >= length) {
                pages.add(new int[]{pageStart, pos});
                pageLines.add(lines);
                lines = new ArrayList<String>();
                pageStart = pos;
            }
        }
        // Empty text never enters the loop, so it gets one {0,0} page with no lines.
        if (pages.isEmpty()) {
            pages.add(new int[]{0, 0});
            pageLines.add(lines);
        }
    }

    /**
     * Draws the page over the background, which fills the whole page. battery is in percent.
     */
    public void draw(Canvas canvas, int page, String title, Drawable background, int battery) {
        // The background is stretched to the whole page on every draw.
        background.setBounds(0, 0, width, height);
        background.draw(canvas);

        float titleSize = titlePaint.getTextSize();
        // The title baseline sits at (headerHeight + titleSize) / 2: a 108 px header with 39 px
        // text gives 73.5.
        canvas.drawText(title, marginWidth, (headerHeight + titleSize) / 2, titlePaint);

        // The first baseline is one font size below the header, and each following line is
        // lineHeight lower; linesPerPage keeps them above the footer.
        float y = headerHeight + fontSize;
        for (String line : pageLines.get(page)) {
            canvas.drawText(line, marginWidth, y, textPaint);
            y += lineHeight;
        }

        // Battery: an outline with a knob, filled to the level, and the time at the right.
        float bottom = height - (footerHeight - titleSize) / 2;
        int batteryWidth = DensityUtil.dp2px(22);
        int batteryHeight = (int) (titleSize * 0.8F);
        float top = bottom - batteryHeight;
        int inset = DensityUtil.dp2px(2);
        batteryPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(marginWidth, top, marginWidth + batteryWidth, bottom, batteryPaint);
        batteryPaint.setStyle(Paint.Style.FILL);
        // The knob sits right of the outline, inset by a quarter of the height at top and bottom.
        canvas.drawRect(marginWidth + batteryWidth, top + batteryHeight / 4,
                marginWidth + batteryWidth + inset, bottom - batteryHeight / 4, batteryPaint);
        // The fill scales with the percent: 50 fills half of the width inside the inset.
        canvas.drawRect(marginWidth + inset, top + inset,
                marginWidth + inset + (batteryWidth - 2 * inset) * battery / 100F, bottom - inset, batteryPaint);
        String time = timeFormat.format(new Date());
        // The time is right-aligned to the margin on the same baseline as the battery, in 24-hour
        // form.
        canvas.drawText(time, width - marginWidth - titlePaint.measureText(time), bottom, titlePaint);
    }
}
