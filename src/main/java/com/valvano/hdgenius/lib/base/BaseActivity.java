/*
 * Base for activities that pair a layout with a presenter. onCreate sets the layout and finds the
 * toolbar views, then builds the presenter and attaches it. The presenter then receives onCreate
 * from onPostCreate, and onResume and onDestroy as the activity gets them. setToolTitle and
 * setBack only work once initToolbar has found the views.
 */
package com.valvano.hdgenius.lib.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvano.hdgenius.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Sets the layout, finds the toolbar and creates the presenter named by the type argument; an
 * activity declared without one has no presenter.
 */
public abstract class BaseActivity<P extends BasePresenter> extends Activity {
    protected P mPresent;
    private TextView mTvTitle;
    private ImageView mIvBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initToolbar();
        // Only a direct subclass that names a type argument gives a ParameterizedType here. For
        // example, MainActivity extends BaseActivity<MainPresenter> builds a MainPresenter, but a
        // class extending MainActivity sees an unparameterized superclass and gets no presenter.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            try {
                // newInstance needs a public no-argument constructor; an abstract or inaccessible
                // presenter class fails and is rethrown below.
                mPresent = ((Class<P>) ((ParameterizedType) type).getActualTypeArguments()[0]).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The activity is passed as both the view and the context.
            mPresent.attach(this, this);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mPresent != null) {
            mPresent.onCreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresent != null) {
            mPresent.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresent != null) {
            mPresent.onDestroy();
        }
    }

    public abstract int getLayoutId();

    /**
     * Runs right after setContentView. If the layout lacks tv_title or iv_back, the field stays
     * null and setToolTitle or setBack throws.
     */
    protected void initToolbar() {
        mTvTitle = findViewById(R.id.tv_title);
        mIvBack = findViewById(R.id.iv_back);
    }

    public void setToolTitle(@StringRes int title) {
        mTvTitle.setText(title);
    }

    public void setBack() {
        mIvBack.setVisibility(View.VISIBLE);
        mIvBack.setOnClickListener(v -> onBackPressed());
    }
}
