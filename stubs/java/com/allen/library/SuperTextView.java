// Stand-in for the settings-row library's SuperTextView: only the members this app calls (not the library's code).
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirerel.rongledai.R;

/**
 * A settings row: a left column (left-top, left, left-bottom texts), a centre text and a right text.
 * A layout gives the labels with app:sLeftTextString, app:sCenterTextString and app:sRightTextString.
 */
public class SuperTextView extends LinearLayout {
    private final TextView mLeftTopView;
    private final TextView mLeftView;
    private final TextView mLeftBottomView;
    private final TextView mCenterView;
    private final TextView mRightView;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        LinearLayout left = new LinearLayout(context);
        left.setOrientation(VERTICAL);
        mLeftTopView = addText(left, Color.parseColor("#333333"), 15, View.GONE);
        mLeftView = addText(left, Color.parseColor("#333333"), 15, View.VISIBLE);
        mLeftBottomView = addText(left, Color.parseColor("#999999"), 13, View.GONE);
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mCenterView = addText(this, Color.parseColor("#999999"), 14, View.VISIBLE);
        mCenterView.setGravity(Gravity.CENTER);
        mCenterView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mRightView = addText(this, Color.parseColor("#999999"), 14, View.VISIBLE);

        // Only these three label strings are read from the layout in this stub; the library's view
        // also reads other attributes, such as the left-top and left-bottom texts and the colours,
        // which are ignored here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        mLeftView.setText(a.getString(R.styleable.SuperTextView_sLeftTextString));
        mCenterView.setText(a.getString(R.styleable.SuperTextView_sCenterTextString));
        mRightView.setText(a.getString(R.styleable.SuperTextView_sRightTextString));
        a.recycle();
    }

    private TextView addText(LinearLayout parent, int color, int sizeSp, int visibility) {
        TextView view = new TextView(getContext());
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setVisibility(visibility);
        parent.addView(view);
        return view;
    }

    public SuperTextView setLeftTopString(CharSequence text) {
        mLeftTopView.setText(text);
        mLeftTopView.setVisibility(View.VISIBLE);
        return this;
    }

    public SuperTextView setLeftBottomString(CharSequence text) {
        mLeftBottomView.setText(text);
        mLeftBottomView.setVisibility(View.VISIBLE);
        return this;
    }

    public SuperTextView setCenterString(CharSequence text) {
        mCenterView.setText(text);
        return this;
    }

    public SuperTextView setRightString(CharSequence text) {
        mRightView.setText(text);
        return this;
    }

    public SuperTextView setRightTextColor(int color) {
        mRightView.setTextColor(color);
        return this;
    }
}
