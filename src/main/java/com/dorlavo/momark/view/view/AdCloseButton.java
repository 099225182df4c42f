/*
 * A close-button control whose update accepts any values and does nothing with them.
 */
package com.dorlavo.momark.view.view;

import android.content.Context;

public class AdCloseButton extends AdsViewControl{

	public AdCloseButton(Context context) {
		super(context);
	}

	@Override
	public void update(Object... values) {
		
	}
}
