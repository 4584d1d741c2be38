// Stand-in for com.github.porokoro.paperboy.builders.PaperboyChainBuilder (library not served).
package com.github.porokoro.paperboy.builders;

import android.content.Context;
import android.os.Bundle;

import com.github.porokoro.paperboy.PaperboyFragment;

/**
 * Builds a {@link PaperboyFragment}: view type (how sections are laid out) and sorting.
 */
public class PaperboyChainBuilder {
    private int viewType = 1;
    private boolean sortItems = true;

    public PaperboyChainBuilder(Context context) {
    }

    public PaperboyChainBuilder viewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    public PaperboyChainBuilder sortItems(boolean sortItems) {
        this.sortItems = sortItems;
        return this;
    }

    public PaperboyFragment buildFragment() {
        PaperboyFragment fragment = new PaperboyFragment();
        Bundle args = new Bundle();
        args.putInt(PaperboyFragment.ARG_VIEW_TYPE, viewType);
        args.putBoolean(PaperboyFragment.ARG_SORT_ITEMS, sortItems);
        fragment.setArguments(args);
        return fragment;
    }
}
