/*
 * A TextView that reports itself as focused at all times, so behaviour that TextView ties to
 * focus, such as marquee scrolling, runs without the view holding real focus.
 */
package com.dorlavo.momark.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 此类是TextView的子类它将一直保持焦点（除非应用程序失去对它的焦点）.
 * 
 * 要增加一个 FocusedTextView 到你的布局:
 * 
 * <code>
 * < com.dorlavo.momark.util.FocusedTextView 
 *      id="@+id/influJustForFocusText"
 *      android:layout_height="0dip" 
 *      android:layout_width="0dip"
 *      android:text="@null" /></code>
 */
public class FocusedTextView extends TextView {
	public FocusedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FocusedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusedTextView(Context context) {
		super(context);
	}

	/*
	 * @see android.widget.TextView#isFocused()
	 */
	@Override
	public boolean isFocused() {
		// Returned regardless of the view's actual focus state.
		return true;
	}
}
