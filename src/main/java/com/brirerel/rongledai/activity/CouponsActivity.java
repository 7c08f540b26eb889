/*
 * Menu of four coupon categories. Each tap opens CouponsListActivity with a String extra
 * couponType that selects the category: "20" for add_rate_coup, "30" for cash_coup, "10" for
 * common_coup and "40" for birth_coup.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allen.library.SuperTextView;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseActivity;

public class CouponsActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupons;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initTitle();
    }

    private void initTitle() {
        getToolbarTitle().setText("我的奖励  ");
        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Unlike the other screens, this one leaves the right toolbar item visible, and this class
        // sets no listener on it.
        getToolbarRightDeclare().setVisibility(View.VISIBLE);
    }

    protected SuperTextView add_rate_coup;
    protected SuperTextView cash_coup;
    protected SuperTextView common_coup;
    private void initView() {

        add_rate_coup = (SuperTextView) findViewById(R.id.add_rate_coup);
        add_rate_coup.setOnClickListener(this);
        cash_coup = (SuperTextView) findViewById(R.id.cash_coup);
        cash_coup.setOnClickListener(this);
        common_coup = (SuperTextView) findViewById(R.id.common_coup);
        common_coup.setOnClickListener(this);
        birth_coup = (SuperTextView) findViewById(R.id.birth_coup);
        birth_coup.setOnClickListener(this);
    }

    protected SuperTextView birth_coup;
    @Override
    public void onClick(View v) {
        // One Intent is built per click. An id the switch does not match starts nothing.
        Intent intent = new Intent(CouponsActivity.this,CouponsListActivity.class);

        switch (v.getId()) {


            case R.id.add_rate_coup://加息券
                // The value is put as a String, so the list screen has to read it with
                // getStringExtra, not as an int.
                intent.putExtra("couponType", "20");
                startActivity(intent);

                break;
            case R.id.cash_coup://现金券
                intent.putExtra("couponType", "30");
                startActivity(intent);

                break;
            case R.id.common_coup://通用优惠券
                intent.putExtra("couponType", "10");
                startActivity(intent);

                break;
            case R.id.birth_coup://生日券
                intent.putExtra("couponType", "40");
                startActivity(intent);
                break;
        }

    }
}
