package com.dorlavo.momark.core;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavo.momark.view.view.GifImage;

import java.util.List;
import java.util.Map;

/**
 * 解析出的广告视图和图片
 */
public class AdViewHolder {
	/**
	 * A plain holder: each setter stores the given object as it is.
	 */
	private ImageView iconView;
	private ImageView badgeView;
	private ImageView bannerView;
	//"l" 图标
	private Bitmap iconBitmap;
	//"b" banner
	private Bitmap bannerBitmap;
	//"r" 全幅
	private Bitmap largeBitmap;
	private TextView subtitleView;
	private TextView titleView;
	//附加图片
	private List items;
	private Map extras;
	private GifImage gifImage;

	public void setIconView(ImageView iconView) {
		this.iconView = iconView;
	}
	public ImageView getIconView() {
		return iconView;
	}
	public void setBadgeView(ImageView badgeView) {
		this.badgeView = badgeView;
	}
	public ImageView getBadgeView() {
		return badgeView;
	}
	public void setBannerView(ImageView bannerView) {
		this.bannerView = bannerView;
	}
	/**
	 * Returns the view set by setBannerView.
	 */
	public ImageView getBackgroundView() {
		return bannerView;
	}
	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}
	public Bitmap getIconBitmap() {
		return iconBitmap;
	}
	public void setBannerBitmap(Bitmap bannerBitmap) {
		this.bannerBitmap = bannerBitmap;
	}
	/**
	 * Returns the bitmap set by setBannerBitmap.
	 */
	public Bitmap getPictureBitmap() {
		return bannerBitmap;
	}
	public void setLargeBitmap(Bitmap largeBitmap) {
		this.largeBitmap = largeBitmap;
	}
	/**
	 * Returns the bitmap set by setLargeBitmap, not anything tied to badgeView.
	 */
	public Bitmap getBadgeBitmap() {
		return largeBitmap;
	}
	public void setSubtitleView(TextView subtitleView) {
		this.subtitleView = subtitleView;
	}
	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}
	public void setItems(List items) {
		this.items = items;
	}
	public void setExtras(Map extras) {
		this.extras = extras;
	}
	public void setGifImage(GifImage gifImage) {
		this.gifImage = gifImage;
	}
	public GifImage getGifImage() {
		return gifImage;
	}
}
