/*
 * Extends ViewCallback with calls that set progress values and the ProgressSource.
 */
package com.dorlavo.momark.view.indicator;

public interface ProgressCallback extends ViewCallback {

    void setProgressBounds(int min, int max, int current, int total);

    void setSource(ProgressSource progressSource);

}
