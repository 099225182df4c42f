/*
 * Click handler that sets the static AdsViewControl.enabled flag to true whenever its view is
 * clicked.
 */
package com.drararo.advideo;

import android.view.View;

class AdsClickListener implements View.OnClickListener {
	final AdsViewControl viewControl;
	
	AdsClickListener(AdsViewControl host) {
		this.viewControl = host;
	}

	@Override
	public void onClick(View arg0) {
		AdsViewControl.enabled = true;
	}
}
