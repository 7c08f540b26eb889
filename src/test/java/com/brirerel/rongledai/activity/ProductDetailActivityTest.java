/*
 * Opens ProductDetailActivity for a product id and checks its header texts, its progress bar, its
 * tab fragments and where its buy button leads. open() replaces both mActivity and mScreen, so a
 * test that opens twice must keep the earlier controller itself, as the buying test does for the
 * logged-out screen. text() reads a plain TextView or the last child of a composite row. buy() and
 * confirm() read the next activity started from mActivity.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.ProductDetailBean;
import com.brirerel.rongledai.fragment.InvestmentRecordFragment;
import com.brirerel.rongledai.fragment.ProjectDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ProductDetailActivityTest extends AppTest {
    private ProductDetailActivity mActivity;
    private ActivityController<ProductDetailActivity> mScreen;

    /**
     * Returns once the title has text, which means the product has loaded.
     */
    private void open(String productId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productId", productId);
        mScreen = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
        mActivity = mScreen.get();
        waitFor(() -> text(R.id.title).length() > 0);
    }

    private String text(int id) {
        View view = mActivity.findViewById(id);
        if (!(view instanceof TextView)) { // a SuperTextView row: its right text is the last child
            // Any view that is not a TextView is taken to be a ViewGroup; another view type would
            // throw here.
            view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        }
        return ((TextView) view).getText().toString();
    }

    /**
     * With flag 0 any fragment of the type matches; otherwise its "flag" argument must equal flag.
     * It fails the test when nothing matches.
     */
    private Fragment tab(Class<?> type, int flag) {
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && (flag == 0 || f.getArguments().getInt("flag") == flag)) {
                return f;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Taps the buy button; gives the screen it opens, or the dialog it shows when none opens. */
    private Intent buy() {
        mActivity.findViewById(R.id.purchase).performClick();
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /**
     * Checks the dialog title, presses its positive button and asserts which activity that starts.
     */
    private void confirm(String title, Class<?> screen) {
        assertEquals(title, dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(screen.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailOfAnEarningProductWithItsTabs() throws Exception {
        open("7");
        // Product 7 opened while logged out first shows the login prompt.
        assertEquals("你未登录,是否登录", dialog().getContentView().getText().toString());
        confirm("温馨提示", LoginAndRegistActivity.class);
        assertEquals("稳盈45天", text(R.id.title));
        assertEquals("9.5%", text(R.id.product_rate));
        assertEquals("收益中", text(R.id.purchase));
        // While the product is earning, the buy button shows its state and does not take taps.
        assertFalse(mActivity.findViewById(R.id.purchase).isClickable());
        assertEquals("起投金额：1000.00元", text(R.id.min_money));
        assertEquals("投资期限：45天", text(R.id.product_day));
        assertEquals("剩余可投：0.00元", text(R.id.remind_money));
        // With 0.00 left to invest, the bar is full.
        assertEquals(100, ((ProgressBar) mActivity.findViewById(R.id.product_progress)).getProgress());
        assertEquals("2024-01-10至2024-02-24", text(R.id.end_time));
        assertEquals("200000.00元", text(R.id.product_total_money));
        assertEquals("多种选择，投资灵活", text(R.id.product_mark));

        WebView details = tab(ProjectDetailFragment.class, 1).getView().findViewById(R.id.webView);
        assertEquals("http://api-app.p2p-app.example/api/h5/product/details?productId=7", shadowOf(details).getLastLoadedUrl());
        // Tab flag 0 is the investment records list; flags 1 and 2 are the detail and safety web
        // pages.
        final RecyclerView records = tab(InvestmentRecordFragment.class, 0).getView().findViewById(R.id.recycler);
        // Waits until the first row is bound, not just created.
        waitFor(() -> records.findViewHolderForAdapterPosition(0) != null
                && records.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.record_phone) != null);
        View row = records.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("138****0001", text(row, R.id.record_phone));
        assertEquals("5000.00元", text(row, R.id.record_amount));
        final SwipeRefreshLayout swipe = tab(InvestmentRecordFragment.class, 0).getView().findViewById(R.id.swipeRefreshLayout);
        pull(swipe); // a pull reloads the records
        waitFor(() -> !swipe.isRefreshing());
        ((TabLayout) mActivity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        waitFor(() -> tab(ProjectDetailFragment.class, 2).getView() != null);
        WebView safety = tab(ProjectDetailFragment.class, 2).getView().findViewById(R.id.webView);
        assertEquals("http://api-app.p2p-app.example/api/h5/product/safty?productId=7", shadowOf(safety).getLastLoadedUrl());
    }

    @Test
    public void buyAsksLoginThenVerificationThenTheAmount() throws Exception {
        open("1");
        assertEquals("立即购买", text(R.id.purchase));
        assertEquals("12.0% +2.0%", text(R.id.product_rate));
        assertEquals("新手专享，超高年化", text(R.id.product_mark));
        ProductDetailBean.ProductVOBean product = service().getProductDetailData("1").blockingFirst().getProductVO();
        // Progress is collected × 100 / target in whole numbers, so a fraction is cut off: 2 of 3
        // gives 66.
        assertEquals(Long.parseLong(product.getCollectedAmount()) * 100 / Long.parseLong(product.getTargetAmount()),
                ((ProgressBar) mActivity.findViewById(R.id.product_progress)).getProgress());
        // Logged out, the tap opens login directly rather than through a dialog.
        assertEquals(LoginAndRegistActivity.class.getName(), buy().getComponent().getClassName());
        // open() below overwrites mScreen, so this keeps the first, logged-out screen for the end
        // of the test.
        ActivityController<ProductDetailActivity> loggedOut = mScreen;

        newUser("13922220001");
        open("1");
        buy();
        // A logged-in user without real-name verification is sent to the card binding screen.
        confirm("你未实名认证", AuthBankActivity.class);

        bindCard("王五", "110101199003071233", "13922220001", "1000", "6222020200112233001");
        open("1");
        // Waits until the private field isAtten, read by reflection, becomes 1, the state in which
        // the next tap is expected to open the amount screen.
        waitFor(() -> (int) ReflectionHelpers.getField(mActivity, "isAtten") == 1);
        Intent amount = buy();
        assertEquals(MoneyInputActivity.class.getName(), amount.getComponent().getClassName());
        assertEquals("1", amount.getStringExtra("productId"));

        mActivity = loggedOut.pause().resume().get(); // the screen opened logged out, back from the login
        // The resumed screen must reload the user state as well before its buy tap leads to the
        // amount screen.
        waitFor(() -> (int) ReflectionHelpers.getField(mActivity, "isAtten") == 1);
        assertEquals(MoneyInputActivity.class.getName(), buy().getComponent().getClassName());
    }
}
