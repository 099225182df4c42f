/*
 * Shows one ad inside a RelativeLayout. refresh records a statistic on two sessions, then builds a
 * text, GIF or picture container from the first session's ad info and images. It adds the
 * container full width, with a close button pinned to the top right corner. The button is created
 * once through initViews in the constructor and re-added on each refresh, while the container is
 * rebuilt every time. A click on the button calls close on whichever concrete container is
 * current.
 */
package com.dorlavo.momark.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlavo.momark.core.AdSession;
import com.dorlavo.momark.util.DensityUtil;
import com.dorlavo.momark.util.FocusedTextView;
import com.dorlavo.momark.util.Logger;
import com.dorlavo.momark.view.view.AdCloseButton;
import com.dorlavo.momark.view.view.AdContainer;
import com.dorlavo.momark.view.view.AdContentView;
import com.dorlavo.momark.view.view.AdView;
import com.dorlavo.momark.view.view.GifAdView;
import com.dorlavo.momark.view.view.GifImage;
import com.dorlavo.momark.view.view.PictureAdView;
import com.dorlavo.momark.view.view.TextAdView;

public class AdLayout extends RelativeLayout implements View.OnClickListener {

    private AdCloseButton closeButton;
    private AdContentView contentView;
    /**
     * Container built by the last refresh; it is null before the first refresh, and onClick then
     * matches no branch.
     */
    private AdContainer currentAdView;
    private Context context;
    private boolean attached = true;
    /**
     * Built once and reused each time the close button is re-added.
     */
    private RelativeLayout.LayoutParams closeParams;

    private AdView adView;

    public AdLayout(Context context, AdView view) {
        super(context);
        this.context = context;
        this.adView = view;
        initViews();
    }

    public void initViews() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(adView.getAdWidth() / 2,
                60);
        params.gravity = Gravity.CENTER;

        // The close button is as large as its image, at the ad's top right corner.
        closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        closeParams.alignWithParent = true;
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // This layout is the button's click listener, so onClick below handles the close.
        closeButton = new AdCloseButton(context);
        closeButton.setOnClickListener(this);
    }

    /**
     * Both sessions must be non-null, since statistics are recorded on each before anything else;
     * only adData decides what is shown.
     */
    public void refresh(final AdSession adData, final AdSession afData) {
        //媒体效果统计
        adData.statistics.record(1);
        afData.statistics.record(1);
        
        // Empties the previous container before a new one replaces it.
        if (currentAdView != null) {
            currentAdView.removeAllViews();
        }

        // The close image comes from the config's ImageView loaded with the config bitmap, and its
        // drawable becomes the button background.
        ImageView closeImageView = adData.config.getImageView();
        closeImageView.setImageBitmap(adData.config.getBitmap());
        closeButton.setBackgroundDrawable(closeImageView.getDrawable());

        contentView = new AdContentView(context);
        // Removes the old container and the close button from this layout; both are added again at
        // the end.
        removeAllViews();


        // Index 0 builds a text ad and 1 a picture or GIF ad; any other value builds nothing, so
        // currentAdView keeps its earlier container.
        switch (adData.adInfo.getIndex()) {
        // text ad
            case 0:
                Logger.logPair("viewmanager.refreshpic", "-------------------------------pictext");
                FocusedTextView txtTitle = new FocusedTextView(context);
                txtTitle.setTextColor(Color.WHITE);
                // The items list must hold the title at 0 and the description at 1, each a
                // CharSequence.
                txtTitle.setText((CharSequence) adData.adInfo.getItems().get(0));
                txtTitle.setSingleLine(true);
                txtTitle.getPaint().setFakeBoldText(true);
                txtTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                txtTitle.setMarqueeRepeatLimit(1000);
                TextView txtDescription = new TextView(context);
                txtDescription.setText((CharSequence) adData.adInfo.getItems().get(1));

                ImageView iconImageView = adData.images.getIconView();
                iconImageView.setImageBitmap(adData.images.getIconBitmap());
                // A new ImageView takes the drawable as its background, so the session's own
                // ImageView is never added to this layout.
                ImageView iconImage = new ImageView(context);
                iconImage.setBackgroundDrawable(iconImageView.getDrawable());

                ImageView adImageView = adData.images.getBadgeView();
                adImageView.setImageBitmap(adData.images.getBadgeBitmap());
                ImageView textAdImage = new ImageView(context);
                textAdImage.setBackgroundDrawable(adImageView.getDrawable());

                // ImageTextParams sizes four views in the order icon, title, description, badge,
                // the same order as the views passed here.
                ImageTextParams imageTextParams = new ImageTextParams(context);
                currentAdView = new TextAdView(context,adData);
                currentAdView.setContent(iconImage, txtTitle, txtDescription, textAdImage, imageTextParams);
                ImageView backgroundImageView = adData.images.getBackgroundView();
                // The background takes the picture bitmap through the session's background
                // ImageView.
                backgroundImageView.setImageBitmap(adData.images.getPictureBitmap());
                currentAdView.setBackgroundDrawable(backgroundImageView.getDrawable());
                currentAdView.setActive(false);
                break;
        // picture or gif ad
            case 1:
                // A wide ad uses the GIF container; otherwise a still picture is shown.
                if (adData.adInfo.isWide()) {
                    Logger.logPair("viewmanager.refreshpic", "-------------------------------gif");
                    GifImage picFlashImage = adData.images.getGifImage();

                    currentAdView = new GifAdView(context,adData);
                    currentAdView.setContent(new Object[] { picFlashImage });
                    currentAdView.setActive(false);
                } else {
                    Logger.logPair("viewmanager.refreshpic", "-------------------------------pic");
                    ImageView picImageView = new ImageView(context);
                    picImageView.setImageBitmap(adData.images.getPictureBitmap());
                    ImageView picImage = new ImageView(context);
                    picImage.setBackgroundDrawable(picImageView.getDrawable());

                    currentAdView = new PictureAdView(context,adData);
                    currentAdView.setContent(new Object[] { picImage });
                    currentAdView.setActive(false);
                }
                break;
        }

        // A view may have only one parent and addView throws IllegalStateException otherwise, so
        // it is detached first.
        if (currentAdView.getParent() != null) {
            RelativeLayout parent = (RelativeLayout) currentAdView.getParent();
            parent.removeView(currentAdView);
        }
        // The height is the ad height less one dp converted by DensityUtil, which leaves a strip
        // of this layout's background colour visible below the container.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, adView.getAdHeight() - DensityUtil.dpToPx(context, 1));
        this.addView(currentAdView, lp);

        // Detached for the same single-parent rule; it is added after the container so it draws on
        // top.
        if (closeButton.getParent() != null) {
            RelativeLayout closeParent = (RelativeLayout) closeButton.getParent();
            closeParent.removeView(closeButton);
        }
        setBackgroundColor(Color.rgb(0, 134, 224));// the ad view has a border in the ad's blue color
        this.addView(closeButton, closeParams);
    }

    /**
     * Dispatches on the runtime type of the current container.
     */
    public void onClick(View v) {
        if (currentAdView instanceof TextAdView) {
            ((TextAdView) currentAdView).close();
        } else if (currentAdView instanceof PictureAdView) {
            ((PictureAdView) currentAdView).close();
        } else if (currentAdView instanceof GifAdView) {
            ((GifAdView) currentAdView).close();
        }
    }
}
