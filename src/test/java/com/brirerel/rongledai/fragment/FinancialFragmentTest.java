/*
 * Drives the main screen's 理财 product list: the first page, paging on scroll with one failed page,
 * the state, rate and period filter popups, pull to refresh and opening a product. names reads
 * product names from the adapter until getItem gives null. expectRows waits until those names
 * equal the expected list and row 0 has a holder, so cell and checkFirstRow can read it. Filters
 * combine: each choice narrows what the earlier ones left, and a pull reloads with all of them
 * kept. networkOff returns a Runnable that turns the network back on, and each use runs it in
 * finally.
 */
package com.brirerel.rongledai.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.activity.MainActivity;
import com.brirerel.rongledai.activity.ProductDetailActivity;
import com.brirerel.rongledai.adapter.FinacialListAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class FinancialFragmentTest extends AppTest {
    /**
     * Set by the test before any helper runs; every helper reads views through it.
     */
    private MainActivity mMain;

    private RecyclerView list() {
        return mMain.findViewById(R.id.recyclerView);
    }

    private List<String> names() {
        // A list or adapter that is not there yet gives an empty name list, so waits keep polling
        // instead of failing.
        FinacialListAdapter adapter = list() == null ? null : (FinacialListAdapter) list().getAdapter();
        List<String> names = new ArrayList<>();
        // Stops at the first position where getItem gives null.
        for (int i = 0; adapter != null && adapter.getItem(i) != null; i++) {
            names.add(adapter.getItem(i).getName());
        }
        return names;
    }

    /** The names followed by the seed's first n repaid 稳盈365天 products (A, B, ...). */
    private static String[] plus365(int n, String... names) {
        List<String> all = new ArrayList<>(Arrays.asList(names));
        // For n = 2 this appends 稳盈365天A and 稳盈365天B; 'A' + n is compared as an int.
        for (char c = 'A'; c < 'A' + n; c++) {
            all.add("稳盈365天" + c);
        }
        return all.toArray(new String[0]);
    }

    private void expectRows(String... names) throws Exception {
        final List<String> expected = Arrays.asList(names);
        // Waiting for a holder at position 0 as well lets the caller read cells straight away.
        waitFor(() -> names().equals(expected) && list().findViewHolderForAdapterPosition(0) != null);
    }

    private TextView cell(int position, int id) {
        // Only valid for a position that has a holder; callers scroll or wait first.
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Row 0 shows the status button's text and colour, the rate in the same colour and the type badge. */
    private void checkFirstRow(String button, String colour, int badge) {
        assertEquals(button, cell(0, R.id.btn).getText());
        // The button text colour and the rate colour are both compared against the same parsed
        // colour.
        assertEquals(Color.parseColor(colour), cell(0, R.id.btn).getCurrentTextColor());
        assertEquals(Color.parseColor(colour), cell(0, R.id.product_rate).getCurrentTextColor());
        ImageView type = list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.project_type);
        assertEquals(badge, shadowOf(type.getDrawable()).getCreatedFromResId());
    }

    /** Opens a filter's popup (dropped down from its own row) and picks a choice. */
    private void choose(int row, int choice) {
        mMain.findViewById(row).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's anchor is read by reflection from its private mAnchor reference, to check
        // that it drops down from the tapped row.
        assertSame(mMain.findViewById(row), ((WeakReference<?>) ReflectionHelpers.getField(popup, "mAnchor")).get());
        popup.getContentView().findViewById(choice).performClick();
    }

    /** Scrolls the list to show the row at position. */
    private void showRow(int position) throws Exception {
        list().scrollToPosition(position);
        // A holder exists only after the scroll has been laid out, hence the wait.
        waitFor(() -> list().findViewHolderForAdapterPosition(position) != null);
    }

    @Test
    public void productListFiltersRefreshAndOpensAProduct() throws Exception {
        mMain = start(MainActivity.class);
        mMain.findViewById(R.id.bottom_fina_guide).performClick();
        String[] seeded = {"新手专享15天", "稳盈30天", "稳盈60天", "优选90天", "优选180天", "新手专享30天", "稳盈45天", "优选120天", "新手体验7天"};
        // The 9 seeded names plus 11 repaid products fill the 20 rows.
        expectRows(plus365(11, seeded)); // the first page of 20
        assertEquals("理财", text(mMain, R.id.title));
        // The first row's rate shows the base rate plus the platform add-on.
        assertEquals("12.0% +2.0%", cell(0, R.id.product_rate).getText().toString());
        assertEquals("100元起投", cell(0, R.id.product_min_money).getText());
        assertEquals("15天", cell(0, R.id.product_day).getText());
        checkFirstRow("去投资", "#FA2B20", R.drawable.greenhands);
        // scrolling to the end loads page 2 and appends it (a failed page is asked again at the end)
        Runnable on = networkOff();
        try {
            showRow(19);
            waitFor(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            on.run();
        }
        // Scrolling away and back makes the end row bind again, which asks for page 2 once more
        // now that the network is on.
        showRow(0);
        showRow(10); // far enough that the end row is bound again, not taken from the list's cache
        showRow(19);
        // More than 20 names means page 2 was appended after page 1 rather than replacing it.
        waitFor(() -> names().size() > 20);
        list().scrollToPosition(0);
        // Page 2 adds one more repaid product, 稳盈365天L, giving the seed plus 12.
        expectRows(plus365(12, seeded));

        // rb_state_c keeps the two earning products, and the filter label shows 收益中.
        choose(R.id.rl_product_state, R.id.rb_state_c);
        expectRows("新手专享30天", "稳盈45天");
        assertEquals("收益中", text(mMain, R.id.tv_select_state));
        checkFirstRow("收益中", "#FA2B20", R.drawable.greenhands);
        choose(R.id.rl_product_state, R.id.rb_state_d);
        // rb_state_d keeps the repaid products, drawn in grey with the grey badge.
        expectRows(plus365(12, "优选120天", "新手体验7天"));
        checkFirstRow("已还款", "#999999", R.drawable.award_huise);
        choose(R.id.rl_product_state, R.id.rb_state_b);
        // rb_state_b keeps the five products that are on sale.
        expectRows("新手专享15天", "稳盈30天", "稳盈60天", "优选90天", "优选180天");
        checkFirstRow("去投资", "#FA2B20", R.drawable.greenhands);

        // The 10%-15% rate choice narrows the five on-sale products to three.
        choose(R.id.rl_product_rate, R.id.rb_rate_c);
        expectRows("新手专享15天", "稳盈60天", "优选90天");
        assertEquals("10%-15%", text(mMain, R.id.tv_select_rate));
        // The 45-90 day choice narrows those three to two; 新手专享15天 drops out at 15 days.
        choose(R.id.rl_product_limit, R.id.rb_limit_c);
        expectRows("稳盈60天", "优选90天");
        assertEquals("45-90天", text(mMain, R.id.tv_select_limit));

        // a pull reloads with the chosen filters
        final SwipeRefreshLayout swipe = mMain.findViewById(R.id.swipeRefreshLayout);
        on = networkOff();
        try { // a failed pull stops the spinner too
            // A failed reload must still stop the spinner, or the wait would time out.
            pull(swipe);
            waitFor(() -> !swipe.isRefreshing());
        } finally {
            on.run();
        }
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        // The same two rows after a successful pull show that the reload kept all three filters.
        expectRows("稳盈60天", "优选90天");

        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(mMain).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 0 is 稳盈60天, and its id is passed as the string "4".
        assertEquals("4", detail.getStringExtra("productId"));
    }
}
