/*
 * Sets sizes and margins for the four views of a text ad, converting each dp value to pixels
 * through DensityUtil with the stored context.
 */
package com.dorlavo.momark.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorlavo.momark.util.DensityUtil;

public class ImageTextParams extends ParamsAdjuster {

    private Context context;

    public ImageTextParams(Context context) {
        this.context = context;
    }

    @Override
    public void applyLayout(ViewGroup.LayoutParams... params) {

        // Needs at least four RelativeLayout.LayoutParams in the order icon, title, description,
        // badge; fewer throws ArrayIndexOutOfBoundsException, and another params type fails the
        // cast.
        RelativeLayout.LayoutParams paramImage = (RelativeLayout.LayoutParams) params[0];
        paramImage.width = (int) (DensityUtil.dpToPx(this.context, 40 ) );
        paramImage.height = (int) (DensityUtil.dpToPx(this.context, 40));
        paramImage.topMargin = (int) (DensityUtil.dpToPx(this.context, 5 ));
        paramImage.leftMargin = (int) (DensityUtil.dpToPx(this.context, 5));
       

        RelativeLayout.LayoutParams paramTitle = (RelativeLayout.LayoutParams) params[1];
        paramTitle.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        paramTitle.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        paramTitle.topMargin = (int) (DensityUtil.dpToPx(this.context, 5));
        // A left margin of 5 dp plus the 40 dp icon width is 45 dp, so at 50 dp the title and
        // description start 5 dp right of the icon.
        paramTitle.leftMargin = (int) (DensityUtil.dpToPx(this.context, 50));
        paramTitle.rightMargin = (int) (DensityUtil.dpToPx(this.context, 60));

        RelativeLayout.LayoutParams paramDesc = (RelativeLayout.LayoutParams) params[2];
        paramDesc.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        paramDesc.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Starts 25 dp from the top, below the title, which sits at 5 dp.
        paramDesc.topMargin = (int) (DensityUtil.dpToPx(this.context, 25));
        paramDesc.leftMargin = (int) (DensityUtil.dpToPx(this.context, 50*1));

        RelativeLayout.LayoutParams paramImage2 = (RelativeLayout.LayoutParams) params[3];
        paramImage2.width = (int) (DensityUtil.dpToPx(this.context, 25));
        paramImage2.height = (int) (DensityUtil.dpToPx(this.context, 25));
        // The 25 dp badge sits 18 dp down with 10 dp kept on its right.
        paramImage2.topMargin = (int) (DensityUtil.dpToPx(this.context, 18));
        paramImage2.rightMargin = (int) (DensityUtil.dpToPx(this.context, 10));
    }
}
