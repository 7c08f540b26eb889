package com.brirerel.rongledai.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.brirerel.rongledai.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

/**
 * Sets the subclass layout as content view. The toolbar getters look up the shared toolbar
 * (common_toolbar) of the current content view, so they return null when the layout has none.
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    protected RxErrorHandler mRxErrorHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRxErrorHandler = new RxErrorHandler(this);
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();

    public View getBackbtn() {
        return findViewById(R.id.back);
    }

    public TextView getToolbarTitle() {
        return (TextView) findViewById(R.id.title);
    }

    public TextView getToolbarRightDeclare() {
        return (TextView) findViewById(R.id.right_declare);
    }

    public void setTopLayoutVisiable(int visibility) {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(visibility);
        }
    }
}
