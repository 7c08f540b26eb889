/*
 * Tests the main screen's home tab: the product list, the section headers drawn on it, the banner,
 * the message marquee and the shortcut buttons. tap uses AppTest's opens to tap a view and check
 * which screen starts, then compares its url extra, with null where the screen gets no url. The
 * headers are drawn with drawText, so they are found by drawing the list onto a canvas that
 * records those calls. The second test runs the buttons logged out, then taps sign again after
 * creating a user so that its url carries the token.
 */
package com.brirerel.rongledai.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.activity.InviteActivity;
import com.brirerel.rongledai.activity.LoginAndRegistActivity;
import com.brirerel.rongledai.activity.MainActivity;
import com.brirerel.rongledai.activity.MessageActivity;
import com.brirerel.rongledai.activity.ProductDetailActivity;
import com.brirerel.rongledai.activity.WebNoTitleActivity;
import com.brirerel.rongledai.activity.WebTitleActivity;
import com.brirerel.rongledai.widget.UPMarqueeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeFragmentTest extends AppTest {
    private MainActivity mMain;

    /** Taps the view and gives the screen it opened, checked against the expected class and url. */
    private Intent tap(View view, Class<?> screen, String url) {
        // opens checks the started screen's class; the intent is returned for further extras.
        Intent intent = opens(mMain, view, screen);
        assertEquals(url, intent.getStringExtra("url"));
        return intent;
    }

    /**
     * Reads a text from the holder at position, which must already be bound.
     */
    private String text(RecyclerView list, int position, int id) {
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    @Test
    public void homeShowsBannerMessagesAndGroupedProducts() throws Exception {
        mMain = start(MainActivity.class);
        // Waits for the fifth product's row and at least three marquee children, as both fill
        // asynchronously.
        waitFor(() -> ((RecyclerView) mMain.findViewById(R.id.home_recycler)).findViewHolderForAdapterPosition(4) != null
                && ((UPMarqueeView) mMain.findViewById(R.id.message)).getChildCount() >= 3);
        RecyclerView list = mMain.findViewById(R.id.home_recycler);
        // on-sale products only, newbie (type 1) first
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("新手专享15天", text(list, 0, R.id.product_name));
        // The rate shows the base rate with the platform add-on after it.
        assertEquals("12.0% +2.0%", text(list, 0, R.id.product_rate));
        assertEquals("100元起投", text(list, 0, R.id.product_min_money));
        assertEquals("15天", text(list, 0, R.id.product_day));
        assertEquals("稳盈30天", text(list, 1, R.id.product_name));
        // A product without an add-on shows only its base rate.
        assertEquals("11.0%", text(list, 2, R.id.product_rate));
        final List<String> drawn = new ArrayList<>();
        // The bitmap matches the list's size, so the whole list and every header in it is drawn.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only the text is recorded; nothing is painted into the bitmap.
                drawn.add(text);
            }
        });
        // Exactly these two headers, in this order, are the only drawText(String, ...) calls made
        // while drawing the list.
        assertEquals(Arrays.asList("新手专区", "精选投资产品"), drawn);
        // Row 1, 稳盈30天, opens the detail with no url extra and product id 3.
        Intent detail = tap(list.findViewHolderForAdapterPosition(1).itemView, ProductDetailActivity.class, null);
        assertEquals("3", detail.getStringExtra("productId"));

        ViewGroup banner = mMain.findViewById(R.id.top_banner);
        // The banner's first child is an image, and tapping the banner opens the titled web page.
        assertTrue(banner.getChildAt(0) instanceof ImageView);
        tap(banner, WebTitleActivity.class, "http://static.example/activity/newcomer.html");
        UPMarqueeView marquee = mMain.findViewById(R.id.message);
        assertEquals("邀请好友活动开启", ((TextView) marquee.getChildAt(0)).getText());
        assertEquals("新手专享标上线", ((TextView) marquee.getChildAt(1)).getText());
        // A message's url carries its msgId and type as query parameters.
        tap(marquee.getChildAt(1), WebTitleActivity.class, "http://api-static.example/message/message.html?msgId=2&type=1");
        // the view made again (as on a back-stack return) shows the messages once, in fresh views
        int count = marquee.getChildCount();
        // Detaching and then attaching the fragment destroys and rebuilds its view, and commitNow
        // applies each step at once.
        Fragment home = mMain.getSupportFragmentManager().findFragmentById(R.id.container);
        mMain.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        mMain.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        UPMarqueeView again = mMain.findViewById(R.id.message);
        // Waiting for exactly the earlier count catches duplicated messages, which would push the
        // count past it and never match.
        waitFor(() -> again.getChildCount() == count);
    }

    @Test
    public void homeButtons() throws Exception {
        mMain = start(MainActivity.class);
        // Logged out, sign opens login instead of the web page and shows the toast.
        tap(mMain.findViewById(R.id.sign), LoginAndRegistActivity.class, null);
        assertEquals("您未登录,请先登录", ShadowToast.getTextOfLatestToast());
        tap(mMain.findViewById(R.id.see_more), MessageActivity.class, null);
        tap(mMain.findViewById(R.id.invite), InviteActivity.class, null);
        tap(mMain.findViewById(R.id.new_guide), WebTitleActivity.class, "http://api-static.example/xinshou/index.html");
        tap(mMain.findViewById(R.id.interal), WebNoTitleActivity.class, "http://client-web.example/#/safety");
        tap(mMain.findViewById(R.id.msg_show), WebNoTitleActivity.class, "http://client-web.example/#/index");
        tap(mMain.findViewById(R.id.risk_educ), WebNoTitleActivity.class, "http://client-web.example/#/risk-education");
        newUser("13922220004");
        // With a user logged in, the same button opens the sign page with the login's access token
        // appended.
        tap(mMain.findViewById(R.id.sign), WebNoTitleActivity.class,
                "https://client-web.example/#/mySign?&access_token=" + token());
    }
}
