/*
 * Builds a horizontal title bar entirely in code. On the left is a back button whose background
 * switches between pressed and normal images; in the middle is a title image in a weighted cell;
 * on the right is a points panel holding a label, a coin image and a value text. The child views
 * get fixed ids 0 to 4. The RelativeLayout rules place the coin and the value relative to ids 2
 * and 3, and getBackButton and setPointsText fetch ids 0 and 4 with findViewById.
 */
package com.drararo.advideo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararo.advideo.AdsUtil;
import com.drararo.advideo.util.ResourceLoader;

public class VideoAdsBar extends LinearLayout {

	private Context context;

	public VideoAdsBar(Context context) {
		this(context, null);
	}

	public VideoAdsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);

		setPadding(AdsUtil.dip2px(this.context, 5), AdsUtil.dip2px(this.context, 5), AdsUtil.dip2px(this.context, 5), AdsUtil.dip2px(this.context, 5));
		setBackgroundColor(0xff79cdd2);

		Button back = new Button(context);
		back.setId(0);
		back.setText("返回");
		// Pressed is added first because a StateListDrawable uses the first state set that
		// matches; otherwise a pressed, enabled button would always show the normal image.
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[]{android.R.attr.state_pressed}, ResourceLoader.loadDrawable(this.context, "ralrorix_video_res/back_btn_pressed.png"));
		sld.addState(new int[]{android.R.attr.state_enabled}, ResourceLoader.loadDrawable(this.context, "ralrorix_video_res/back_btn.png"));
		back.setBackgroundDrawable(sld);
		LayoutParams backLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Adding the two gravity flags works like a bitwise OR, because CENTER_VERTICAL and LEFT
		// share no bits.
		backLayout.gravity = Gravity.CENTER_VERTICAL+Gravity.LEFT;
		back.setLayoutParams(backLayout);
		addView(back, 0);

		LinearLayout titleLayout = new LinearLayout(this.context);
		titleLayout.setGravity(Gravity.CENTER);
		ImageView image = new ImageView(this.context);
		image.setId(1);
		image.setImageDrawable(ResourceLoader.loadDrawable(this.context, "ralrorix_video_res/title.png"));
		titleLayout.addView(image, AdsUtil.dip2px(this.context,120), LayoutParams.WRAP_CONTENT);
		LayoutParams titleLayoutLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLayoutLayout.gravity = Gravity.CENTER;
		// Weight 1 gives this cell all the width left over by the back button and the points
		// panel, so the title sits centered between them.
		titleLayoutLayout.weight = 1;
		titleLayout.setPadding(AdsUtil.dip2px(this.context, 8), 0, AdsUtil.dip2px(this.context,8), 0);
		titleLayout.setLayoutParams(titleLayoutLayout);

		addView(titleLayout);

		RelativeLayout pointsLayout = new RelativeLayout(this.context);
		pointsLayout.setPadding(0, AdsUtil.dip2px(this.context, 3), 0, AdsUtil.dip2px(this.context, 3));
		pointsLayout.setBackgroundDrawable(ResourceLoader.loadDrawable(this.context, "ralrorix_video_res/points_bg.png"));

		RelativeLayout.LayoutParams labelLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelLayout.width = LayoutParams.WRAP_CONTENT;
		// The label anchors the panel's top-left corner, and its id 2 is the reference for the
		// rules below.
		labelLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		labelLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		labelLayout.leftMargin = AdsUtil.dip2px(this.context, 3);
		TextView label = new TextView(this.context);
		label.setId(2);
	    label.setText("当前积分");
	    label.setTextSize(15);
	    label.setTextColor(Color.WHITE);
		pointsLayout.addView(label, labelLayout);

		RelativeLayout.LayoutParams moneyImageLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    moneyImageLayout.addRule(RelativeLayout.BELOW,2);
	    moneyImageLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    moneyImageLayout.leftMargin = AdsUtil.dip2px(this.context, 3);
		ImageView moneyImage = new ImageView(this.context);
		moneyImage.setId(3);
		moneyImage.setImageDrawable(ResourceLoader.loadDrawable(this.context, "ralrorix_video_res/money.png"));
		pointsLayout.addView(moneyImage, moneyImageLayout);

		RelativeLayout.LayoutParams pointsLayoutLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the value under the label and to the right of the coin image, so that it lines up
		// with the coin.
		pointsLayoutLayout.addRule(RelativeLayout.BELOW,2);
		pointsLayoutLayout.addRule(RelativeLayout.RIGHT_OF, 3);
		pointsLayoutLayout.leftMargin = AdsUtil.dip2px(this.context, 4);

		TextView points = new TextView(this.context);
		points.setPadding(0, 0, AdsUtil.dip2px(this.context, 4), 0);
		points.setId(4);
	    points.setTextColor(Color.BLACK);
	    points.setTextSize(17);
	    points.setGravity(Gravity.CENTER);
		// This later call overrides the black set above, so the value shows white.
		points.setTextColor(Color.WHITE);
		pointsLayout.addView(points, pointsLayoutLayout);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, this.context.getResources().getDisplayMetrics()));
		int moneyImageWidth = (int) paint.measureText("当前积分");

		LayoutParams pointsLayoutLParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pointsLayoutLParams.gravity = Gravity.CENTER_VERTICAL+Gravity.RIGHT;
		pointsLayout.setLayoutParams(pointsLayoutLParams);

		addView(pointsLayout);
	}

	/**
	 * Relies on the back button keeping id 0; findViewById searches this bar and its children.
	 */
	public Button getBackButton(){
		return (Button)findViewById(0);
	}

	/**
	 * Relies on the value view created in the constructor with id 4; the new text replaces
	 * whatever was shown.
	 */
	public void setPointsText(String points){
		TextView pointView = (TextView)findViewById(4);
		pointView.setText(points);
	}
}
