package com.brarelix.android.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdContentView extends LinearLayout implements Animation.AnimationListener{
	final static String TAG=AdContentView.class.getSimpleName();
	int savedWindowFlags;
	AdContent content;
	Animation clickAnimation;
	private CloseClickListener closeListener=new CloseClickListener(this);
	View hostView,contentView,overlayView,webView;
	ADView adView;
	private int[] gradientColors={0xffa0a0a0,0xff888888,0xff777777,0xff666666,0xff555555,0xff444444,0xff333333,0xff222222,0xff111111,0xff000000,0xff000000,0xff000000,0xff000000,0xff000000,0xff000000,0xff000000};
	private int[] backgroundColors={0xffa0a0a0,0xff888888,0xff777777,0xff666666,0xff555555,0xff444444,0xff333333,0xff222222,0xff111111,0xff000000,0xff000000,0xff000000,0xff000000,0xff000000,0xff000000,0xff000000};

Handler removeHandler=new RemoveViewHandler(this);
	private void blendBackgroundColors(int blendColor) {
		if (backgroundColors!=null) {
			for (int i = 0; i < backgroundColors.length; i++) {
				int fAlpha=Color.alpha(blendColor);
				int fRed=Color.red(blendColor);
				int fGreen=Color.green(blendColor);
				int fBlue=Color.blue(blendColor);
				
				int sAlpha=Color.alpha(backgroundColors[i]);
				int sRed=Color.red(backgroundColors[i]);
				int sGreen=Color.green(backgroundColors[i]);
				int sBlue=Color.blue(backgroundColors[i]);

				int destAlpha=(fAlpha + sAlpha) / 2;
				int destRed=(fRed + sRed) / 2;
				int destGreen=(fGreen + sGreen) / 2;
				int destBlue=(fBlue + sBlue) / 2;
				
				backgroundColors[i]=Color.argb(destAlpha, destRed, destGreen, destBlue);
			}
			setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, backgroundColors));
		}

	}
	public AdContentView(Context context,AdContent content){
		super(context);
		long startTime=System.currentTimeMillis();
		this.content=content;
		this.setOnClickListener(new ActionClickListener(this));
		if (content!=null) {
			if (content.richContent==null) {
				AdLog.logVerbose(TAG, "ad content is old");
				content.contentType="3";
				content.actionType="webold";
				content.image=content.legacyImage;
				content.url=content.legacyUrl;
			}
			if (content.contentType!=null) {
				if (content.contentType.equals("3")) {
					if(this.content!=null&&this.content.image!=null ){
						ImageView imageView=AdViewUtils.createImageView(getContext(),content.image, DeviceInfo.screenMinSide, DeviceInfo.iconSize);
						if(imageView!=null){
							contentView = imageView;
							addView(contentView);
						}
					}
				}else if (content.contentType.equals("2")) {
					if(this.content!=null){
						Bitmap bitmap=AdViewUtils.decodeBitmap(content.icon, (int)(DeviceInfo.iconSize*0.9), (int)(DeviceInfo.iconSize*0.9));
						if (bitmap!=null) {
							ImageView imageView=new ImageView(getContext());
							imageView.setImageBitmap(bitmap);
							int margin=AdViewUtils.dp(2);
							TextView tipTextView=new TextView(getContext());
							TextView titleTextView=new TextView(getContext());
							if (content.title!=null) {
								titleTextView.setText(content.title);
							}
							int padding=AdViewUtils.dp(5);
							titleTextView.setPadding(0, padding, 0, padding);
							titleTextView.setGravity(Gravity.LEFT);
							titleTextView.setLines(2);
							tipTextView.setText("Ads by Example Network");
							titleTextView.setTextSize(14);
							tipTextView.setTextSize(10);
							tipTextView.setPadding(0, padding, 0, padding);
							tipTextView.setGravity(Gravity.BOTTOM);
							LinearLayout.LayoutParams fixedParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT,0);	
							LinearLayout.LayoutParams stretchParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT,1);	
							fixedParams.setMargins(margin, 0, margin, 0);
							addView(imageView, fixedParams);
							addView(titleTextView, stretchParams);
							addView(tipTextView, fixedParams);
							blendBackgroundColors(0x8800ffff);
							contentView=imageView;
						}
					}
				}else {
					AdLog.logError(TAG, "not supply content type");
				}
			}else {
				AdLog.logError(TAG, "content type is null");
			}
			if (content!=null&&content.actionType!=null) {
				if (content.actionType.equals("3")) {
					//full screen ad dialog
					if(this.content!=null&&this.content.overlayImage!=null ){
						ImageView imageView=AdViewUtils.createScaledImageView(getContext(),content.overlayImage,0.9f);
						if (imageView!=null) {
							FrameLayout container=new FrameLayout(getContext());
							container.setLayoutParams(AdViewUtils.matchParams);
							container.setBackgroundColor(Color.BLACK);
							FullScreenClickListener clickListener=new FullScreenClickListener(this);
							container.setOnTouchListener(new TouchBlocker(this));

							RelativeLayout imageLayout=new RelativeLayout(getContext());
							RelativeLayout.LayoutParams imageParams=new RelativeLayout.LayoutParams(AdViewUtils.wrapParams);
							imageParams.alignWithParent=true;
							imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
							imageParams.setMargins(0, DeviceInfo.screenWidth/10, 0, DeviceInfo.screenWidth/10);
							RelativeLayout.LayoutParams closeIconParams=new RelativeLayout.LayoutParams(AdViewUtils.buttonParams);
							closeIconParams.alignWithParent=true;
							closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							FrameLayout.LayoutParams centerParams=new FrameLayout.LayoutParams(AdViewUtils.wrapParams);
							centerParams.gravity=Gravity.CENTER;
							imageLayout.addView(imageView, imageParams);
							container.addView(imageLayout, centerParams);
							ImageView closeIcon=AdViewUtils.createCloseIcon(getContext());			
							if (closeIcon!=null) {
								closeIcon.setOnClickListener(clickListener);
								imageLayout.addView(closeIcon, closeIconParams);
							}else {
								Button exitButton=new Button(getContext());
								exitButton.setText("退出");
								exitButton.setOnClickListener(clickListener);
								imageLayout.addView(exitButton, closeIconParams);
							}
							overlayView=container;
						}

					}
				}else if (content.actionType.equals("4.1")) {
					if(this.content!=null&&this.content.dialogTitle!=null&&this.content.dialogMessage!=null&&this.content.url!=null){
						FrameLayout container=new FrameLayout(getContext());
						ImageView background=new ImageView(getContext());
						LinearLayout dialog=new LinearLayout(getContext());
						TextView message=new TextView(getContext());
						message.setText(this.content.dialogMessage);
						Button okButton=new Button(getContext());
						okButton.setText("确定");
						Button cancelButton=new Button(getContext());
						cancelButton.setText("取消");
						okButton.setOnClickListener(new CallButtonClickListener(this));
						cancelButton.setOnClickListener(closeListener);
						container.setOnTouchListener(new TouchBlocker(this));
						dialog.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
								new int[]{0xffbabec7,0xff777777,0xff777777,0xff777777,0xff777777,0xff777777,0xff777777,0xff777777}));
						okButton.getBackground().setDither(true);
						okButton.getBackground().setColorFilter(0xfff5101e, PorterDuff.Mode.MULTIPLY);
						cancelButton.getBackground().setDither(true);
						cancelButton.getBackground().setColorFilter(0xff636a75, PorterDuff.Mode.MULTIPLY);
						background.setBackgroundColor(0x80000000);
						message.setGravity(Gravity.CENTER);
						message.setTextSize(16);
						okButton.setTextSize(16);
						cancelButton.setTextSize(16);
						background.setLayoutParams(AdViewUtils.matchParams);
						container.setLayoutParams(AdViewUtils.matchParams);
						FrameLayout.LayoutParams dialogParams=new FrameLayout.LayoutParams(AdViewUtils.wrapParams);
						dialogParams.gravity=Gravity.BOTTOM;
						dialog.setLayoutParams(dialogParams);
						dialog.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams fixedParams=new LinearLayout.LayoutParams(AdViewUtils.wrapParams);
						fixedParams.setMargins(DeviceInfo.screenWidth/10, DeviceInfo.screenWidth/40, DeviceInfo.screenWidth/10, DeviceInfo.screenWidth/40);
						LinearLayout.LayoutParams messageParams=new LinearLayout.LayoutParams(AdViewUtils.wrapParams);
						messageParams.setMargins(DeviceInfo.screenWidth/40, DeviceInfo.screenWidth/20, DeviceInfo.screenWidth/40, DeviceInfo.screenWidth/20);
						container.addView(background);
						dialog.addView(message,messageParams);
						dialog.addView(okButton,fixedParams);
						dialog.addView(cancelButton,fixedParams);
						container.addView(dialog);
						overlayView=container;
					}
					
				}else if (content.actionType.equals("4.2")) {
					if(this.content!=null&&this.content.dialogTitle!=null&&this.content.url!=null ){
						if(this.content!=null&&this.content.overlayImage!=null ){
							ImageView imageView=AdViewUtils.createScaledImageView(getContext(),content.overlayImage,0.9f);
							if (imageView!=null) {
								FrameLayout container=new FrameLayout(getContext());
								container.setLayoutParams(AdViewUtils.matchParams);
								container.setBackgroundColor(Color.BLACK);
								container.setOnTouchListener(new CallTouchListener(this,imageView));

								RelativeLayout imageLayout=new RelativeLayout(getContext());
								RelativeLayout.LayoutParams imageParams=new RelativeLayout.LayoutParams(AdViewUtils.wrapParams);
								imageParams.alignWithParent=true;
								imageParams.setMargins(0, DeviceInfo.screenWidth/10, 0, DeviceInfo.screenWidth/10);
								imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
								RelativeLayout.LayoutParams closeIconParams=new RelativeLayout.LayoutParams(AdViewUtils.buttonParams);
								closeIconParams.alignWithParent=true;		
								closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								FrameLayout.LayoutParams centerParams=new FrameLayout.LayoutParams(AdViewUtils.wrapParams);
								centerParams.gravity=Gravity.CENTER;
								imageLayout.addView(imageView, imageParams);
								container.addView(imageLayout, centerParams);
								ImageView closeIcon=AdViewUtils.createCloseIcon(getContext());			
								if (closeIcon!=null) {
									closeIcon.setOnClickListener(closeListener);
									imageLayout.addView(closeIcon, closeIconParams);
								}else {
									Button exitButton=new Button(getContext());
									exitButton.setText("退出");
									exitButton.setOnClickListener(closeListener);
									imageLayout.addView(exitButton, closeIconParams);
								}
								overlayView=container;
							}

						}
					}
				}else if (content.actionType.equals("1")) {
					if(this.content!=null&&this.content.url!=null){
						LinearLayout outerLinearLayout=new LinearLayout(getContext());
						LinearLayout titleBarLayout=new LinearLayout(getContext());
						LinearLayout closeLinearLayout=new LinearLayout(getContext());
						LinearLayout backLinearLayout=new LinearLayout(getContext());
						Button closeButton=new Button(getContext());
						closeButton.setText("退出");
						Button closeIcon=new Button(getContext());
						closeIcon.setText("x");
						Button backButton=new Button(getContext());
						backButton.setText("返回");
						Button backIcon=new Button(getContext());
						backIcon.setText("<");
						WebView webView=new WebView(getContext());
						webView.getSettings().setJavaScriptEnabled(true);
						webView.requestFocus();
						TextView titleView=new TextView(getContext());
						titleView.setTextColor(Color.BLACK);
						titleView.setBackgroundColor(Color.TRANSPARENT);
						titleBarLayout.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
								blendGradientColors(0xfff3f2f2)));

						closeButton.setBackgroundColor(Color.TRANSPARENT);
						closeIcon.setBackgroundColor(Color.TRANSPARENT);
						backButton.setBackgroundColor(Color.TRANSPARENT);
						backIcon.setBackgroundColor(Color.TRANSPARENT);
						titleBarLayout.setOnTouchListener(new TouchBlocker(this));
						closeButton.setOnClickListener(closeListener);
						backButton.setOnClickListener(new BackClickListener(this));
						webView.setWebViewClient(new TitleWebViewClient(this,titleView));
						webView.setDownloadListener(new WebDownloadListener(this));
						outerLinearLayout.setLayoutParams(AdViewUtils.matchParams);
						outerLinearLayout.setOrientation(LinearLayout.VERTICAL);
						titleView.setSingleLine();
						titleView.setEllipsize(TextUtils.TruncateAt.END);
						titleView.setGravity(Gravity.CENTER);
						
						closeButton.setGravity(Gravity.CENTER);
						closeIcon.setGravity(Gravity.CENTER);
						backButton.setGravity(Gravity.CENTER);
						backIcon.setGravity(Gravity.CENTER);
						
						int padding=AdViewUtils.dp(6);
						closeLinearLayout.setPadding(padding*2, padding, padding*2, padding);
						backLinearLayout.setPadding(padding*2, padding, padding*2, padding);
						closeButton.setPadding(0, 0, 0, 0);
						closeIcon.setPadding(0, 0, 0, 0);
						backButton.setPadding(0, 0, 0, 0);
						backIcon.setPadding(0, 0, 0, 0);
						
						LinearLayout.LayoutParams iconParams=new LinearLayout.LayoutParams(AdViewUtils.buttonParams);
						iconParams.setMargins(0, 0, 0, 0);
						LinearLayout.LayoutParams fixedParams=new LinearLayout.LayoutParams(AdViewUtils.buttonParams);							
						LinearLayout.LayoutParams stretchParams=new LinearLayout.LayoutParams(AdViewUtils.buttonParams);	
						fixedParams.weight=0;
						fixedParams.setMargins(padding, padding, padding, padding);
						stretchParams.weight=1;
						stretchParams.gravity=Gravity.CENTER;
								
						closeLinearLayout.addView(closeIcon,iconParams);
						closeLinearLayout.addView(closeButton,iconParams);
						backLinearLayout.addView(backIcon,iconParams);	
						backLinearLayout.addView(backButton,iconParams);	
						titleBarLayout.addView(closeLinearLayout,fixedParams);
						titleBarLayout.addView(titleView,stretchParams);	
						titleBarLayout.addView(backLinearLayout,fixedParams);	
						outerLinearLayout.addView(titleBarLayout,AdViewUtils.wrapParams);
						outerLinearLayout.addView(webView,AdViewUtils.matchParams);
						overlayView=outerLinearLayout;
						this.webView=webView;
					}					
				}
			}
		}else{
			AdLog.logError(TAG, "AD init:content is null");
		}
		long finishedTime=System.currentTimeMillis();
		setLayoutParams(new ViewGroup.LayoutParams(DeviceInfo.screenMinSide,DeviceInfo.iconSize));	
		AdLog.logDebug(TAG, "AD init cost time:"+(finishedTime-startTime));
	}
	private int[] blendGradientColors(int blendColor) {
		int[]colors=new int[gradientColors.length];
		for (int i = 0; i < colors.length; i++) {
			colors[i]=gradientColors[i];
			int fAlpha=Color.alpha(blendColor);
			int fRed=Color.red(blendColor);
			int fGreen=Color.green(blendColor);
			int fBlue=Color.blue(blendColor);
			
			int sAlpha=Color.alpha(colors[i]);
			int sRed=Color.red(colors[i]);
			int sGreen=Color.green(colors[i]);
			int sBlue=Color.blue(colors[i]);

			int destAlpha=(fAlpha + sAlpha) / 2;
			int destRed=(fRed + sRed) / 2;
			int destGreen=(fGreen + sGreen) / 2;
			int destBlue=(fBlue + sBlue) / 2;
			
			colors[i]=Color.argb(destAlpha, destRed, destGreen, destBlue);
		}
		return colors;

	}
	void handleAdClick() {
		AdLog.logInfo(TAG, "ad is click");
		if (adView!=null) {
			adView.onAdClicked();
		}
		if (hostView==null) {
			// the host is the parent of the topmost ancestor below the root view
			ViewParent parent;
			for (parent=this; parent.getParent()!=getRootView(); parent=parent.getParent()) {
			}
			hostView=(View)parent.getParent();
		}
		clickAnimation=AdViewUtils.getClickAnimation();
		if (clickAnimation!=null) {
			clickAnimation.setAnimationListener(this);
			if (contentView!=null) {
				contentView.startAnimation(clickAnimation);
			}else {
				startAnimation(clickAnimation);
			}
		}else {
			AdLog.logError(TAG, "get click anim is null");
		}
	}
	void removeClickView() {
		AdLog.logInfo(TAG, "removeClickView");
		Message msg=new Message();
		msg.what=1;
		removeHandler.sendMessage(msg);
	}
	public final void setAdView(ADView adView){
		this.adView=adView;
	}
	private void showOverlay(View overlayView,boolean needFullScreenFlag) {
		if (ADView.getActivity()!=null) {		
			if (hostView != null && ADView.getActivity() instanceof Activity && ((Activity)ADView.getActivity()).getWindow()!=null) {
				savedWindowFlags = ((Activity)ADView.getActivity()).getWindow().getAttributes().flags;
				if (overlayView != null && hostView instanceof FrameLayout) {
					if (needFullScreenFlag&&!AdViewUtils.hasFullscreenFlag(savedWindowFlags)) {
						((Activity)ADView.getActivity()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}			
					((FrameLayout)hostView).addView(overlayView,AdViewUtils.matchParams);
				}
			}
		}

	}
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation==clickAnimation) {
			//click action
			if (content!=null) {
				AdLog.logDebug(TAG, "onAnimationEnd");
				if (content.actionType!=null) {
					if (!content.actionType.equals("sms")&&!content.actionType.equals("mms")) {
						if (content.actionType.equals("2")) {
							AdViewUtils.openUrl(DeviceInfo.getContext(), content.url);
						}else if (content.actionType.equals("1")) {
							showOverlay(overlayView,true);
							if (webView!=null) {
								((WebView)webView).loadUrl(content.url);
							}
						}else if (content.actionType.equals("webold")) {
							AdViewUtils.openUrl(DeviceInfo.getContext(), content.url);
						}else if (content.actionType.equals("3")) {
							showOverlay(overlayView,true);
						}else if (content.actionType.equals("4.1")) {
							showOverlay(overlayView,false);
						}else if (content.actionType.equals("4.2")) {
							showOverlay(overlayView,true);
						}
					}
				} 
			}
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
