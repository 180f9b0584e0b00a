/*
 * RecyclerView holder that only passes its item view to the framework holder, for subclasses to
 * extend.
 */
package com.dalralio.music1.activity.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView系列 */
public class BaseRecViewHolder extends RecyclerView.ViewHolder {
    public BaseRecViewHolder(View itemView) {
        super(itemView);
    }
}
