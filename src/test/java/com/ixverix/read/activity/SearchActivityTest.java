/*
 * A Robolectric test walks the search screen through server data. It checks that hot-keyword chips
 * load and that an empty search changes nothing. A chip and a typed keyword must each bring
 * results, and tapping a result starts the book page with that novel.
 */
package com.ixverix.read.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixverix.read.AppTest;
import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.view.FlowLayoutView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SearchActivityTest extends AppTest {

    /** Hot keywords, an empty box searches nothing, a chip and a typed keyword find the server's books, a tap opens the book. */
    @Test
    public void searchesAndOpensBook() throws Exception {
        final SearchActivity a = start(SearchActivity.class, new Intent());
        final FlowLayoutView flow = a.findViewById(R.id.flow_view);
        final ListView results = a.findViewById(R.id.sea_get_list);
        final ListView popular = a.findViewById(R.id.sea_other_list);
        // The flow layout fills once the hot keywords arrive; eight chips are expected.
        waitFor(() -> flow.getChildCount() == 8);

        a.findViewById(R.id.txt_sea).performClick();
        // With an empty box the search keeps lay_search hidden and loads no results; settle gives
        // any request time to come back.
        settle(500);
        assertEquals(View.GONE, a.findViewById(R.id.lay_search).getVisibility());
        assertEquals(0, results.getAdapter().getCount());

        // A chip puts its keyword in the edit box and searches; both the result and popularity
        // lists fill.
        flow.getChildAt(0).performClick();
        waitFor(() -> results.getAdapter().getCount() == 1 && popular.getAdapter().getCount() == 5);
        assertEquals("总裁", ((EditText) a.findViewById(R.id.search_edit)).getText().toString());
        assertEquals("总裁的契约新娘", ((NovelModel) results.getAdapter().getItem(0)).articlename);

        ((EditText) a.findViewById(R.id.search_edit)).setText("顾长风");
        a.findViewById(R.id.txt_sea).performClick();
        // The wait checks the first result's name, because the list already held the chip's
        // result.
        waitFor(() -> "云海仙途".equals(((NovelModel) results.getAdapter().getItem(0)).articlename));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_search).getVisibility());
        assertEquals("搜索结果", ((TextView) a.findViewById(R.id.txt_sea_get)).getText().toString());

        results.performItemClick(null, 0, 0);
        Intent next = started(a);
        assertEquals(NovelInfoActivity.class.getName(), next.getComponent().getClassName());
        // The book page must receive the clicked novel under the "article" extra.
        assertEquals("miyue_1002", ((NovelModel) next.getSerializableExtra("article")).articleid);
    }
}
