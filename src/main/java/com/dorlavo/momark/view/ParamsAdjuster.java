/*
 * Declares one operation that adjusts any number of layout params in place.
 */
package com.dorlavo.momark.view;

import android.view.ViewGroup;

public abstract class ParamsAdjuster {
     
    public abstract void applyLayout(ViewGroup.LayoutParams... params);
     
}
