/*
 * Default header, footer, loading, failed and empty holders here are plain holders with empty
 * binds, while the library's default get...ViewHolder methods for these rows throw
 * UnsupportedOperationException.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter 2.x Section: a block of rows in a
 * SectionedRecyclerViewAdapter with an optional header and footer; in a state other than LOADED it
 * shows one loading, failed or empty row in place of its items.
 */
public abstract class Section {

    public enum State { LOADING, LOADED, FAILED, EMPTY }

    private State state = State.LOADED;
    private boolean visible = true;
    private boolean hasHeader;
    private boolean hasFooter;

    private final Integer itemResourceId;
    private final Integer headerResourceId;
    private final Integer footerResourceId;
    private final Integer loadingResourceId;
    private final Integer failedResourceId;
    private final Integer emptyResourceId;

    public Section(SectionParameters parameters) {
        itemResourceId = parameters.itemResourceId;
        headerResourceId = parameters.headerResourceId;
        footerResourceId = parameters.footerResourceId;
        loadingResourceId = parameters.loadingResourceId;
        failedResourceId = parameters.failedResourceId;
        emptyResourceId = parameters.emptyResourceId;
        hasHeader = headerResourceId != null;
        hasFooter = footerResourceId != null;
    }

    public final State getState() {
        return state;
    }

    public final void setState(State state) {
        this.state = state;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean hasHeader() {
        return hasHeader;
    }

    public final void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public final boolean hasFooter() {
        return hasFooter;
    }

    public final void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public final Integer getItemResourceId() {
        return itemResourceId;
    }

    public final Integer getHeaderResourceId() {
        return headerResourceId;
    }

    public final Integer getFooterResourceId() {
        return footerResourceId;
    }

    public final Integer getLoadingResourceId() {
        return loadingResourceId;
    }

    public final Integer getFailedResourceId() {
        return failedResourceId;
    }

    public final Integer getEmptyResourceId() {
        return emptyResourceId;
    }

    /** Rows this section takes in the adapter: header, items (or the one state row) and footer. */
    public final int getSectionItemsTotal() {
        int content = state == State.LOADED ? getContentItemsTotal() : 1;
        return content + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getLoadingViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void onBindLoadingViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getFailedViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void onBindFailedViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getEmptyViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder) {
    }

    static final class PlainViewHolder extends RecyclerView.ViewHolder {
        PlainViewHolder(View view) {
            super(view);
        }
    }
}
