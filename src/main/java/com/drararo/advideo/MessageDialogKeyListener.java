/*
 * Key callback for a MessageDialog that closes it when the back key is released. Every method
 * returns false, so no key event is reported as handled.
 */
package com.drararo.advideo;

import android.view.KeyEvent;

class MessageDialogKeyListener implements KeyEvent.Callback {
    final MessageDialog host;
	MessageDialogKeyListener(MessageDialog o) {
		host=o;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			host.closeDialog();
			break;

		default:
			break;
		}
		return false;
	}

}
