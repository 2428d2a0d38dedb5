/*
 * Wraps one row's view and offers setters that find a child by id and change its visibility, text,
 * image, background or listeners. Every lookup goes through getView, which remembers each child it
 * finds, so later binds of a recycled row skip findViewById.
 */
package com.valvano.hdgenius.lib.adapter;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps each view id to the child found for it in this row.
     */
    private SparseArray<View> viewArray;

    public BaseViewHolder(View itemView) {
        super(itemView);
        viewArray = new SparseArray<>();
    }

    public void setVisible(@IdRes int id, int visibility) {
        getView(id).setVisibility(visibility);
    }

    public void setText(@IdRes int id, @StringRes int stringId) {
        ((TextView) getView(id)).setText(stringId);
    }

    public void setText(@IdRes int id, String text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setImageViewRes(@IdRes int id, @DrawableRes int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
    }

    public void setBackgroundColor(@IdRes int id, @ColorInt int color) {
        getView(id).setBackgroundColor(color);
    }

    public void setBackgroundRes(@IdRes int id, @DrawableRes int resId) {
        getView(id).setBackgroundResource(resId);
    }

    /**
     * The result is cast to whatever type the caller expects, so a wrong type fails with
     * ClassCastException where it is used. The text and image setters likewise need the id to name
     * a TextView or an ImageView.
     */
    public <T extends View> T getView(@IdRes int id) {
        View view = viewArray.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            viewArray.put(id, view);
        }
        return (T) view;
    }

    public void setOnClickListener(@IdRes int id, @NonNull View.OnClickListener onClickListener) {
        getView(id).setOnClickListener(onClickListener);
    }


    public void setOnLongClickListener(@IdRes int id, @NonNull View.OnLongClickListener longClickListener) {
        getView(id).setOnLongClickListener(longClickListener);
    }

}
