/*
 * Binds the home bottom list's adapter directly to one recycled row: first an ended product, then
 * an on-sale one. Products are parsed from inline JSON with Gson, and a single view holder is
 * created under a RecyclerView with a layout manager. Binding the ended product hides the buy
 * button and the minimum amount and changes the period texts. Binding the on-sale product into the
 * same holder afterwards must show them again, so each bind has to set every visibility it
 * changes.
 */
package com.brirerel.rongledai.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.HomePageBean;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home screens get on-sale products only, so an ended product's row is bound here directly. */
public class HomeBottomAdapterTest extends AppTest {
    /**
     * Gson's fromJson reads leniently, so the unquoted keys and single-quoted strings in the tests
     * parse.
     */
    private static HomePageBean.ProductVOsBean product(String json) {
        return new Gson().fromJson(json, HomePageBean.ProductVOsBean.class);
    }

    /**
     * Reads a child's visibility from the holder's item view.
     */
    private static int visibility(BaseViewHolder row, int id) {
        return row.itemView.findViewById(id).getVisibility();
    }

    @Test
    public void endedRowHidesBuyingAndARecycledRowShowsItAgain() {
        HomeBottomAdapter adapter = new HomeBottomAdapter();
        // Position 0 is on sale (status value 1, type 2) and position 1 has ended (status value
        // -1, type 1).
        adapter.setNewData(Arrays.asList(
                product("{name:'优选90天',type:2,rate:0.13,platformAddRate:0.01,minQuota:'100000',deadline:90,productEasyStatus:{value:1}}"),
                product("{name:'新手体验7天',type:1,rate:0.15,platformAddRate:0,minQuota:'10000',deadline:7,productEasyStatus:{value:-1}}")));
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // One holder is created and bound twice, so the second bind must undo what the first one
        // set.
        BaseViewHolder row = adapter.onCreateViewHolder(parent, 0);

        // Rate 0.15 shows as 15.0% with no add-on, since platformAddRate is 0.
        adapter.onBindViewHolder(row, 1);
        assertEquals("新手体验7天", text(row.itemView, R.id.product_name));
        assertEquals("15.0%", text(row.itemView, R.id.product_rate));
        assertEquals(View.GONE, visibility(row, R.id.btn));
        assertEquals(View.GONE, visibility(row, R.id.product_min_money));
        assertEquals("期限7天", text(row.itemView, R.id.product_day));
        assertEquals("已结束", text(row.itemView, R.id.product_day_name));

        // Rate 0.13 and platform rate 0.01 show as 13.0% +1.0%, and the views hidden by the
        // previous bind come back.
        adapter.onBindViewHolder(row, 0);
        assertEquals("13.0% +1.0%", text(row.itemView, R.id.product_rate));
        assertEquals(View.VISIBLE, visibility(row, R.id.btn));
        assertEquals(View.VISIBLE, visibility(row, R.id.product_min_money));
        // minQuota '100000' is shown as 1000, a hundredth of the stored value.
        assertEquals("1000元起投", text(row.itemView, R.id.product_min_money));
        assertEquals("90天", text(row.itemView, R.id.product_day));
        assertEquals("投资期限", text(row.itemView, R.id.product_day_name));
        ImageView badge = row.itemView.findViewById(R.id.project_type);
        // For this type-2 product the badge is created from the award drawable.
        assertEquals(R.drawable.award, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }
}
