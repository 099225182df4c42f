package com.ixrilix.android.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilix.android.ads.AdMaterial;
import com.ixrilix.android.ads.controllers.BannerController;

/**
 * The banner view: a text, a picture or GIF fitted in its centre, or an HTML5 page. A tap goes to the
 * controller; when hidden it lets the controller pause, and when removed it leaves the controller.
 */
public class AdView extends FrameLayout {
	private BannerController controller;
	private final TextView textView;
	private final GifImageView imageView;
	private AdWebView webView;

	public AdView(Context context) {
		super(context);
		textView = new TextView(context);
		imageView = new GifImageView(context);
		// FIT_CENTER keeps the picture's aspect ratio inside the view.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(textView);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setController(BannerController controller) {
		this.controller = controller;
	}

	/**
	 * Exactly one child is visible; the web view exists only after the first HTML5 ad.
	 */
	private void show(View content) {
		textView.setVisibility(content == textView ? VISIBLE : GONE);
		imageView.setVisibility(content == imageView ? VISIBLE : GONE);
		if (webView != null) {
			webView.setVisibility(content == webView ? VISIBLE : GONE);
		}
	}

	public void setContent(String text) {
		textView.setText(text);
		show(textView);
	}

	public void setContent(Bitmap bitmap) {
		imageView.setBitmap(bitmap);
		show(imageView);
	}

	public void setContent(AdMaterial material) {
		imageView.setMaterial(material);
		show(imageView);
	}

	public void setContentHtml5(String url) {
		// Created once and then reused, so it keeps the controller set at that time; setController
		// has to come first.
		if (webView == null) {
			webView = new AdWebView(getContext(), controller);
			addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// The cast picks this class's two-argument overload. With no listener, a banner's page
		// load reaches only onHtmlPageLoaded.
		webView.loadUrl(url, (DisplayListener) null);
		show(webView);
	}

	/**
	 * An ihtml5 ad is shown the same way as html5.
	 */
	public void setContentIHtml5(String url) {
		setContentHtml5(url);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reports on lift only; returning true claims the gesture so that the UP event arrives.
		if (event.getAction() == MotionEvent.ACTION_UP && controller != null) {
			controller.handleAdTouch(this, event);
		}
		return true;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Window visibility covers the activity going into the background.
		visibilityChanged(visibility);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only this view's own setVisibility counts; changes to an ancestor are ignored here.
		if (changedView == this) {
			visibilityChanged(visibility);
		}
	}

	private void visibilityChanged(int visibility) {
		if (controller != null) {
			if (visibility == VISIBLE) {
				controller.resumeRecv();
			} else {
				controller.pauseIfNoVisibleView();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Lets the controller let go of a view that has left its window.
		if (controller != null) {
			controller.removeAdView(this);
		}
	}
}
