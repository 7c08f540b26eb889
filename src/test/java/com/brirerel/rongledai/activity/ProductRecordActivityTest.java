package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseService;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.db.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProductRecordActivityTest extends AppTest {
    @Test
    public void listsAProductsInvestmentsAndLoadsMore() throws Exception {
        // 21 investments of 1000 yuan in product 5: one more than a page
        String phone = "13922220003";
        register(phone, "abc123");
        login(phone, "abc123");
        BaseService service = RetrofitHelper.getInstance().getBaseService();
        String token = UserUtils.getInstance().queryAccessToken();
        service.bindBank(token, "赵六", "110101199003071233", phone, "", "1000", "0102", "中国工商银行", "6222020200112233003").blockingFirst();
        HttpURLConnection recharge = (HttpURLConnection) new URL("http://127.0.0.1:" + server().getPort()
                + "/openapi/recharge?interfaceType=3&amount=2100000&mobile=" + phone).openConnection();
        assertEquals(200, recharge.getResponseCode());
        for (int i = 0; i < 21; i++) {
            assertEquals(1, service.applyProduct(token, "5", "100000", "").blockingFirst().getCode());
        }
        final int total = service.getProductRecord("5", 1, 1000).blockingFirst().getInvestmentPageVO().getContent().size();
        assertTrue(total > 20);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductRecordActivity.class).putExtra("productId", "5");
        ProductRecordActivity activity = Robolectric.buildActivity(ProductRecordActivity.class, intent).setup().get();
        assertEquals("投资记录", ((TextView) activity.findViewById(R.id.title)).getText());
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(20, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("139****0003", ((TextView) row.findViewById(R.id.record_phone)).getText());
        assertEquals("1000.00元", ((TextView) row.findViewById(R.id.record_amount)).getText());
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == total);
    }
}
