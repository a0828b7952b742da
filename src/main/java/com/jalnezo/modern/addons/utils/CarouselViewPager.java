/*
 * Gives each page 48dp of padding on both sides with clipping off, so the neighbouring pages draw
 * inside that padding. Pages sit a quarter of that width apart.
 */
package com.jalnezo.modern.addons.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager whose current page leaves room at its sides, where the neighbouring pages show.
 */
public class CarouselViewPager extends ViewPager {

    public CarouselViewPager(Context context) {
        this(context, null);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On a screen of density 2, side is 96 px and the page margin is 24 px.
        int side = (int) (48 * getResources().getDisplayMetrics().density);
        setClipToPadding(false);
        setPadding(side, 0, side, 0);
        setPageMargin(side / 4);
    }
}
