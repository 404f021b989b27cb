package com.lorvirel.xss.rolling;

import java.util.List;

/**
 * The texts a {@link VerticalRollingTextView} rolls through: one item of the list per line, shown as
 * {@link #getItemText(Object)} gives it.
 */
public abstract class RollingTextAdapter {

    private final List<?> items;

    public RollingTextAdapter(List<?> items) {
        this.items = items;
    }

    int getCount() {
        // A null list counts as empty, so the view draws nothing and never rolls.
        return items == null ? 0 : items.size();
    }

    CharSequence getText(int position) {
        // Only called with a position below getCount.
        return getItemText(items.get(position));
    }

    protected abstract CharSequence getItemText(Object item);
}
