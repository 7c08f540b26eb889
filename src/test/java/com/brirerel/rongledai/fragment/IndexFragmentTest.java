/*
 * Hosts IndexFragment in the main screen's container and checks its three product areas: a newbie
 * card at the top, a pager list of type-1 products and a bottom list of type-2 products. Each
 * product entry must open the detail screen with its product id. The guide, points and sign
 * buttons are checked logged out and then after creating a user, whose token is appended to the
 * web urls. Last, the drag layout's private listener is called to report the upper page, and a
 * pull to refresh follows.
 */
package com.brirerel.rongledai.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.activity.LoginAndRegistActivity;
import com.brirerel.rongledai.activity.MainActivity;
import com.brirerel.rongledai.activity.ProductDetailActivity;
import com.brirerel.rongledai.activity.WebNoTitleActivity;
import com.brirerel.rongledai.activity.WebTitleActivity;
import com.brirerel.rongledai.widget.DragScrollDetailsLayout;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** IndexFragment is shown by no screen: it is hosted in the main screen's container, as the app hosts its fragments. */
public class IndexFragmentTest extends AppTest {
    private MainActivity mMain;

    /**
     * Gives the item view at position in the given list, which must already be bound.
     */
    private View row(int list, int position) {
        return ((RecyclerView) mMain.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void indexShowsNewbieCardPagerAndBottomList() throws Exception {
        mMain = start(MainActivity.class);
        // commit runs later, so the wait below also covers the transaction being applied.
        mMain.getSupportFragmentManager().beginTransaction().replace(R.id.container, IndexFragment.newInstance()).commit();
        // The null check comes first because recycler_bottom exists only once the fragment's view
        // is made.
        waitFor(() -> mMain.findViewById(R.id.recycler_bottom) != null
                && ((RecyclerView) mMain.findViewById(R.id.recycler_bottom)).findViewHolderForAdapterPosition(0) != null);
        assertEquals("新手专享15天", text(mMain, R.id.index_center_name));
        assertEquals("12.0%", text(mMain, R.id.index_center_rate));
        // The card shows the quota with two decimals, 100.00元起投, where the home list shows 100元起投.
        assertEquals("100.00元起投", text(mMain, R.id.index_center_quota));
        assertEquals("投资期限15天", text(mMain, R.id.index_center_day));
        // The buy button opens product 1, the product shown on the card.
        assertEquals("1", opens(mMain, mMain.findViewById(R.id.index_center_buy), ProductDetailActivity.class).getStringExtra("productId"));
        // the pager holds the type-1 products, the bottom list the type-2 ones
        assertEquals(1, ((RecyclerView) mMain.findViewById(R.id.recycler_center)).getAdapter().getItemCount());
        assertEquals("新手专享15天", text(row(R.id.recycler_center, 0), R.id.center_item_name));
        assertEquals("1", opens(mMain, row(R.id.recycler_center, 0), ProductDetailActivity.class).getStringExtra("productId"));
        // Four type-2 products; with the one type-1 product that makes the five on sale.
        assertEquals(4, ((RecyclerView) mMain.findViewById(R.id.recycler_bottom)).getAdapter().getItemCount());
        assertEquals("稳盈30天", text(row(R.id.recycler_bottom, 0), R.id.product_name));
        assertEquals("3", opens(mMain, row(R.id.recycler_bottom, 0), ProductDetailActivity.class).getStringExtra("productId"));

        assertEquals("http://api-static.p2p-app.example/xinshou/index.html",
                opens(mMain, mMain.findViewById(R.id.new_guide), WebTitleActivity.class).getStringExtra("url"));
        // Logged out, the points button opens login and shows the toast.
        opens(mMain, mMain.findViewById(R.id.interal), LoginAndRegistActivity.class);
        assertEquals("您未登录,请先登录", ShadowToast.getTextOfLatestToast());
        newUser("13922220005");
        // The token is read once for both expected urls, which differ only in their hash path.
        String token = token();
        assertEquals("https://client-web-jfsc.p2p-app.example/#/mySign?&access_token=" + token,
                opens(mMain, mMain.findViewById(R.id.sign), WebNoTitleActivity.class).getStringExtra("url"));
        assertEquals("https://client-web-jfsc.p2p-app.example/#/index?&access_token=" + token,
                opens(mMain, mMain.findViewById(R.id.interal), WebNoTitleActivity.class).getStringExtra("url"));

        // back on the upper page, a pull keeps the rows on show until the answer replaces them
        DragScrollDetailsLayout drag = mMain.findViewById(R.id.drag);
        ((DragScrollDetailsLayout.OnSlideFinishListener) ReflectionHelpers.getField(drag, "mListener"))
                .onStatueChanged(DragScrollDetailsLayout.CurrentTargetIndex.UPSTAIRS);
        // Before this line the drag layout's listener is fetched by reflection from mListener and
        // told UPSTAIRS, as when the user drags back up.
        SwipeRefreshLayout swipe = mMain.findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        // The rows are counted straight after the pull, without waiting, so they are counted
        // before any answer arrives.
        assertEquals(4, rows(mMain.findViewById(R.id.recycler_bottom), R.id.product_name).size());
    }
}
