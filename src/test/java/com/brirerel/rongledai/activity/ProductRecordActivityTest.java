/*
 * Seeds product 5 with 21 purchases of 1000 yuan by one user. It then checks that
 * ProductRecordActivity shows a first page of 20 rows with a masked phone, and loads the rest when
 * scrolled to the last row. The expected total is read in one page of 1000, so it also counts any
 * other investments in product 5.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProductRecordActivityTest extends AppTest {
    @Test
    public void listsAProductsInvestmentsAndLoadsMore() throws Exception {
        // 21 investments of 1000 yuan in product 5: one more than a page
        String phone = "13922220003";
        newUser(phone);
        bindCard("赵六", "110101199003071233", phone, "1000", "6222020200112233003");
        // 2100000 fen is 21000 yuan, enough for 21 purchases of 1000 yuan.
        assertEquals(200, fund(phone, 2100000));
        for (int i = 0; i < 21; i++) {
            // 100000 fen is 1000 yuan, with an empty coupon id list.
            assertEquals(1, service().applyProduct(token(), "5", "100000", "").blockingFirst().getCode());
        }
        final int total = service().getProductRecord("5", 1, 1000).blockingFirst().getInvestmentPageVO().getContent().size();
        assertTrue(total > 20);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductRecordActivity.class).putExtra("productId", "5");
        ProductRecordActivity activity = start(ProductRecordActivity.class, intent);
        assertEquals("投资记录", text(activity, R.id.title));
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() >= 20 && list.findViewHolderForAdapterPosition(0) != null);
        // Exactly one page of 20, even though more exist.
        assertEquals(20, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("139****0003", text(row, R.id.record_phone));
        assertEquals("1000.00元", text(row, R.id.record_amount));
        // Reaching the last row of the page must fetch the following pages until the list holds
        // every record.
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == total);
    }
}
