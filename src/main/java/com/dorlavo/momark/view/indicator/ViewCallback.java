/*
 * Declares one callback that receives an indicator view and a position.
 */
package com.dorlavo.momark.view.indicator;

import android.view.View;

public interface ViewCallback {

    void notifyViewChanged(View indicator, int position);

}
