package com.brarelix.android.ads;

/**
 * One ad as the banner shows it. The pictures are encoded image data (PNG, JPEG...).
 * Old-format content has no richContent and carries legacyImage and legacyUrl instead.
 */
public class AdContent {
	public String richContent;
	public String contentType;
	public String actionType;
	public byte[] image,legacyImage,icon,overlayImage;
	public String url,legacyUrl;
	public String title,dialogTitle,dialogMessage;
}
