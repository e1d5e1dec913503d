/*
 * Paginates twelve paragraphs with PageFactory at two font sizes. For each size it checks that
 * pages are contiguous, that lines fit the width and height, and that the joined lines reproduce
 * the text with its indents and breaks normalized.
 */
package com.ixverix.read.view.readview;

import android.graphics.Paint;

import com.ixverix.read.AppTest;
import com.quavatra.base.util.DensityUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * NATIVE graphics mode lets Paint.measureText give real widths for the width check.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageFactoryTest extends AppTest {

    @Test
    public void biggerFontGivesMorePagesAndEveryPageKeepsTheText() {
        StringBuilder text = new StringBuilder();
        StringBuilder kept = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            String paragraph = "第" + i + "段，晨雾笼罩着青云山，林墨盘膝坐在崖边，体内的灵气沿着经脉缓缓流转。Qi flows on.";
            text.append(" \u3000").append(paragraph).append("  \n\n");
            kept.append("\u3000\u3000").append(paragraph);
        }
        // Width 320 and height 470 are the bounds the asserts below check.
        PageFactory factory = new PageFactory(320, 470, 20);
        factory.setText(text.toString());
        int pages = 0;
        for (int size : new int[]{20, 34}) {
            factory.setFontSize(size);
            assertTrue(factory.getPageCount() > pages);
            pages = factory.getPageCount();
            Paint paint = new Paint();
            paint.setTextSize(size);
            StringBuilder shown = new StringBuilder();
            int paragraphs = 0;
            for (int page = 0; page < pages; page++) {
                // Page i must start where page i-1 ends, and getPageIndex must map that start back
                // to i.
                assertEquals(page == 0 ? 0 : factory.getPageEnd(page - 1), factory.getPageStart(page));
                assertEquals(page, factory.getPageIndex(factory.getPageStart(page)));
                // Lines are 1.2 times the font size tall, so at size 20 a page holds at most 19
                // lines: 19×24=456 fits 470, while 20 lines would be 480.
                assertTrue(factory.getLines(page).size() * size * 6 / 5 <= 470);
                for (String line : factory.getLines(page)) {
                    // Every line must fit the width less 15 dp on each side.
                    assertTrue(line, paint.measureText(line) <= 320 - 2 * DensityUtil.dp2px(15));
                    paragraphs += line.startsWith("\u3000\u3000") ? 1 : 0;
                    shown.append(line);
                }
            }
            assertEquals(kept.toString(), shown.toString());
            assertEquals(12, paragraphs);
            // The last page ends 11 past the kept length: one extra offset for each of the 11
            // breaks between the 12 paragraphs.
            assertEquals(kept.length() + 11, factory.getPageEnd(pages - 1));
        }
    }
}
