/*
 * Stand-in for com.arasthel.spannedgridlayoutmanager.SpanSize (SpannedGridLayoutManager, not
 * published in a usable form): how many grid cells an item spans across and down.
 */
package com.arasthel.spannedgridlayoutmanager;

public class SpanSize {

    final int width;
    final int height;

    public SpanSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
