/*
 * A progress bar of 25 equal image segments drawn over a background image, held in a horizontal
 * LinearLayout. All segments start invisible, and updateSegments reveals them cumulatively as the
 * percent grows. Nothing here hides them again, so the bar only fills up.
 */
package com.dorlavo.momark.util.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorlavo.momark.util.BitmapLoader;
import com.dorlavo.momark.util.DensityUtil;

public class ProgressView extends RelativeLayout {

	/**
	 * Loaded once from assets and shared by all 25 segments; each segment wraps it in its own
	 * BitmapDrawable.
	 */
	private Bitmap unitBitmap;
	/**
	 * Holds the segments in order; its own background image shows through wherever a segment is
	 * still invisible.
	 */
	private LinearLayout bar;

	/**
	 * The segments run left to right. Segment N becomes visible once the percent reaches 4 × N,
	 * except segment1, which shows from 1%.
	 */
	private ImageView segment1;
	private ImageView segment2;
	private ImageView segment3;
	private ImageView segment4;
	private ImageView segment5;
	private ImageView segment6;
	private ImageView segment7;
	private ImageView segment8;
	private ImageView segment9;
	private ImageView segment10;
	private ImageView segment11;
	private ImageView segment12;
	private ImageView segment13;
	private ImageView segment14;
	private ImageView segment15;
	private ImageView segment16;
	private ImageView segment17;
	private ImageView segment18;
	private ImageView segment19;
	private ImageView segment20;
	private ImageView segment21;
	private ImageView segment22;
	private ImageView segment23;
	private ImageView segment24;
	private ImageView segment25;
	
	/**
	 * Kept so buildViews can create child views and load assets with it.
	 */
	private Context context;
	private int progress;
	/**
	 * The pixel width returned by DensityUtil.dipToPx for 10; it is cast to int for the layout
	 * params.
	 */
	private float segmentWidth;
	
	/**
	 * The whole view tree is built at construction, so updateSegments can be called at any time
	 * afterwards.
	 */
	public ProgressView(Context context) {
		super(context);
		this.context=context;
		buildViews();
	}

	/**
	 * Loads both asset images, builds the bar and its segments, and adds the bar to this layout;
	 * each call adds another bar.
	 */
	public void buildViews() {

		/* 装载单位 */
		unitBitmap = BitmapLoader.loadAsset(context, "momark_unit.jpg");

		/* 装载进度容器 */
		bar = new LinearLayout(context);
		// The bar's background image, stretched to the bar's size, shows the unfilled track.
		Bitmap area_bitmap = BitmapLoader.loadAsset(context, "momark_progress.jpg");
		bar.setBackgroundDrawable(new BitmapDrawable(area_bitmap));
		bar.setOrientation(LinearLayout.HORIZONTAL);

		segment1 = new ImageView(context);
		segment2 = new ImageView(context);
		segment3 = new ImageView(context);
		segment4 = new ImageView(context);

		segment5 = new ImageView(context);
		segment6 = new ImageView(context);
		segment7 = new ImageView(context);
		segment8 = new ImageView(context);
		segment9 = new ImageView(context);

		segment10 = new ImageView(context);
		segment11 = new ImageView(context);
		segment12 = new ImageView(context);
		segment13 = new ImageView(context);
		segment14 = new ImageView(context);
		segment15 = new ImageView(context);
		segment16 = new ImageView(context);
		segment17 = new ImageView(context);
		segment18 = new ImageView(context);
		segment19 = new ImageView(context);
		segment20 = new ImageView(context);
		segment21 = new ImageView(context);
		segment22 = new ImageView(context);
		segment23 = new ImageView(context);
		segment24 = new ImageView(context);
		segment25 = new ImageView(context);

		// 25 segments of the width for 10 match the bar width for 250 below, up to rounding, so a
		// full bar is filled edge to edge.
		segmentWidth = DensityUtil.dipToPx(context, 10);
		// One params object is shared by all 25 children; FILL_PARENT height makes each segment as
		// tall as the bar.
		LinearLayout.LayoutParams segmentParams = new LinearLayout.LayoutParams(
				(int) segmentWidth, LinearLayout.LayoutParams.FILL_PARENT);

		segment1.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment2.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment3.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment4.setBackgroundDrawable(new BitmapDrawable(unitBitmap));

		segment5.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment6.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment7.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment8.setBackgroundDrawable(new BitmapDrawable(unitBitmap));

		segment9.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment10.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment11.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment12.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment13.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment14.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment15.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment16.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment17.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment18.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment19.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment20.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment21.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment22.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment23.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment24.setBackgroundDrawable(new BitmapDrawable(unitBitmap));
		segment25.setBackgroundDrawable(new BitmapDrawable(unitBitmap));

		// INVISIBLE rather than GONE keeps each segment's slot in the layout, so revealing one
		// never shifts the others.
		segment1.setVisibility(View.INVISIBLE);
		segment2.setVisibility(View.INVISIBLE);
		segment3.setVisibility(View.INVISIBLE);
		segment4.setVisibility(View.INVISIBLE);

		segment5.setVisibility(View.INVISIBLE);
		segment6.setVisibility(View.INVISIBLE);
		segment7.setVisibility(View.INVISIBLE);
		segment8.setVisibility(View.INVISIBLE);
		segment9.setVisibility(View.INVISIBLE);
		segment10.setVisibility(View.INVISIBLE);

		segment11.setVisibility(View.INVISIBLE);
		segment12.setVisibility(View.INVISIBLE);
		segment13.setVisibility(View.INVISIBLE);
		segment14.setVisibility(View.INVISIBLE);
		segment15.setVisibility(View.INVISIBLE);
		segment16.setVisibility(View.INVISIBLE);
		segment17.setVisibility(View.INVISIBLE);
		segment18.setVisibility(View.INVISIBLE);
		segment19.setVisibility(View.INVISIBLE);
		segment20.setVisibility(View.INVISIBLE);

		segment21.setVisibility(View.INVISIBLE);
		segment22.setVisibility(View.INVISIBLE);
		segment23.setVisibility(View.INVISIBLE);
		segment24.setVisibility(View.INVISIBLE);
		segment25.setVisibility(View.INVISIBLE);

		// The order of adding sets the on-screen order: segment1 is leftmost, so the bar fills
		// from the left.
		bar.addView(segment1, segmentParams);
		bar.addView(segment2, segmentParams);
		bar.addView(segment3, segmentParams);
		bar.addView(segment4, segmentParams);
		bar.addView(segment5, segmentParams);
		bar.addView(segment6, segmentParams);
		bar.addView(segment7, segmentParams);
		bar.addView(segment8, segmentParams);
		bar.addView(segment9, segmentParams);
		bar.addView(segment10, segmentParams);
		bar.addView(segment11, segmentParams);
		bar.addView(segment12, segmentParams);
		bar.addView(segment13, segmentParams);
		bar.addView(segment14, segmentParams);
		bar.addView(segment15, segmentParams);
		bar.addView(segment16, segmentParams);
		bar.addView(segment17, segmentParams);
		bar.addView(segment18, segmentParams);
		bar.addView(segment19, segmentParams);
		bar.addView(segment20, segmentParams);
		bar.addView(segment21, segmentParams);
		bar.addView(segment22, segmentParams);
		bar.addView(segment23, segmentParams);
		bar.addView(segment24, segmentParams);
		bar.addView(segment25, segmentParams);

		// The bar gets a fixed size from DensityUtil.dipToPx for 250 wide and 15 high, independent
		// of this layout's own size.
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(context, 250), DensityUtil.dipToPx(context, 15));
		addView(bar, barParams);

	}

	/**
	 * Switches on percent / 4 with no breaks, so entering at case N falls through and shows
	 * segments N down to 1. For example, 37 gives 9 and shows segments 9 to 1, and 100 gives 25
	 * and shows all. Values of 104 and above, and negatives, match no case. Segments are only ever
	 * made visible, so a later lower percent leaves earlier ones showing.
	 */
	public void updateSegments(int percent) {
		switch (percent / 4) {
		case 25:
			segment25.setVisibility(View.VISIBLE);
		case 24:
			segment24.setVisibility(View.VISIBLE);
		case 23:
			segment23.setVisibility(View.VISIBLE);
		case 22:
			segment22.setVisibility(View.VISIBLE);
		case 21:
			segment21.setVisibility(View.VISIBLE);
		case 20:
			segment20.setVisibility(View.VISIBLE);
		case 19:
			segment19.setVisibility(View.VISIBLE);
		case 18:
			segment18.setVisibility(View.VISIBLE);
		case 17:
			segment17.setVisibility(View.VISIBLE);
		case 16:
			segment16.setVisibility(View.VISIBLE);
		case 15:
			segment15.setVisibility(View.VISIBLE);
		case 14:
			segment14.setVisibility(View.VISIBLE);
		case 13:
			segment13.setVisibility(View.VISIBLE);
		case 12:
			segment12.setVisibility(View.VISIBLE);
		case 11:
			segment11.setVisibility(View.VISIBLE);
		case 10:
			segment10.setVisibility(View.VISIBLE);
		case 9:
			segment9.setVisibility(View.VISIBLE);
		case 8:
			segment8.setVisibility(View.VISIBLE);
		case 7:
			segment7.setVisibility(View.VISIBLE);
		case 6:
			segment6.setVisibility(View.VISIBLE);
		case 5:
			segment5.setVisibility(View.VISIBLE);
		case 4:
			segment4.setVisibility(View.VISIBLE);
		case 3:
			segment3.setVisibility(View.VISIBLE);
		case 2:
			segment2.setVisibility(View.VISIBLE);
		case 1:
			segment1.setVisibility(View.VISIBLE);
		}

		// Covers 1 to 3 percent, where percent / 4 is 0 and no case matches, so some progress
		// shows as soon as any is reported.
		if (percent > 0) {
			segment1.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Only stores the value; the segments are driven solely by updateSegments.
	 */
	public void setProgress(int progress){
		this.progress=progress;
	}
}
