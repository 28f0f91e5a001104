/*
 * Page transformer that keeps the centred banner page at full size and shrinks its neighbours
 * while sliding them toward the centre. Padding and page measurements are taken on first use and
 * then reused for every later page and frame, so changes made after that are not picked up.
 */
package com.zenvirix.huahansoftcustomviewutils.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CoverModeTransformer implements ViewPager.PageTransformer {

    private ViewPager viewPager;//ViewPager

    private float paddingRatio;//ViewPager的padding比率

    private float pageWidth;//ItemView的宽度

    private float centerScale = 1.0f;//中间item的放大倍数

    private float sideScale = 0.8f;//边缘item的缩小倍数

    private float maxTranslation;//最大平移距离

    private int edgeOffset;//边缘偏移值

    public CoverModeTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View view, float position) {
        //position 判断有无padding
        if (paddingRatio == 0) {
            float leftPadding = viewPager.getPaddingLeft();
            float rightPadding = viewPager.getPaddingRight();
            float totalWidth = viewPager.getMeasuredWidth();
            // Turns the left padding into a fraction of the content width so the page resting in
            // the padded area reads as position 0; e.g. width 1000 with 100 padding each side
            // gives 100 / 800 = 0.125.
            paddingRatio = leftPadding / (totalWidth - leftPadding - rightPadding);
        }
        position = position - paddingRatio;
        if (pageWidth == 0) {
            pageWidth = view.getWidth();
            // With scales 1.0 and 0.8 this is a tenth of the page width, e.g. 80 px for an 800 px
            // page, the shift that closes the gap left by a shrunken side page.
            maxTranslation = pageWidth * (2 - centerScale - sideScale) / 2;
        }
        if (position <= -1) {
            view.setTranslationX(maxTranslation + edgeOffset);
            view.setScaleX(sideScale);
            view.setScaleY(sideScale);
        } else if (position <= 1) {
            // Scale falls linearly from 1.0 at position 0 to 0.8 at ±1, e.g. 0.9 at ±0.5.
            float scaleFactor = (centerScale - sideScale) * Math.abs(1 - Math.abs(position));
            float currentTranslation = -maxTranslation * position;
            if (position <= -0.5) {
                // The edge offset blends in from 0 at |position| 0.5 to its full value at 1,
                // matching the outer branches so pages do not jump at the boundary.
                view.setTranslationX(currentTranslation + edgeOffset * (Math.abs(Math.abs(position) - 0.5f) / 0.5f));
            } else if (position <= 0) {
                view.setTranslationX(currentTranslation);
            } else if (position >= 0.5) {
                view.setTranslationX(currentTranslation - edgeOffset * (Math.abs(Math.abs(position) - 0.5f) / 0.5f));
            } else {
                view.setTranslationX(currentTranslation);
            }
            view.setScaleX(sideScale + scaleFactor);
            view.setScaleY(sideScale + scaleFactor);
        } else {
            view.setScaleX(sideScale);
            view.setScaleY(sideScale);
            view.setTranslationX(-maxTranslation - edgeOffset);
        }
    }
}
