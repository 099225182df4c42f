/*
 * Supplies list rows for a list of AdInfo items. Each row is built in code and filled from its ad
 * and from the download manager's task lists. getView reuses a recycled row or builds one with
 * buildView, then bindView finds the children by the fixed numeric ids that buildView assigned, so
 * both methods must use the same ids. Icons are cached per position in iconCache. buildView also
 * records each row's points badge and flipper, so applyAnimations can flip every badge and release
 * can empty every flipper.
 */
package com.drararo.advideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drararo.advideo.download.DownloadManager;
import com.drararo.advideo.download.DownloadTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AdsListAdapter extends BaseAdapter{

	Context context;
	/**
	 * getItem's result is cast to AdInfo, so every entry must be an AdInfo.
	 */
	private List items;
	
	public AdsListAdapter(Context context){
		this.context = context;
		items = new ArrayList();
		iconCache = new HashMap();
		downloadManager = DownloadManager.getInstance();
		// When the no-argument lookup yields null, the overload that takes the context is used
		// instead.
		if(downloadManager ==null)
			downloadManager = DownloadManager.getInstance(context);
	}
	
	/**
	 * Keyed by list position, not by ad, so setItems clears it for the new list.
	 */
	HashMap iconCache;

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Loaded lazily on first need and then shared by all rows.
	 */
	Bitmap defaultIcon;
	/**
	 * Key counter for textViewMap: each built row takes the next value, so the keys run 0, 1, 2
	 * and so on in build order.
	 */
	private int viewCount = 0; 
	/**
	 * Every ViewFlipper created by buildView, kept so release can empty them.
	 */
	private List flipperList=new ArrayList();
	/**
	 * Maps build order to each row's points badge; applyAnimations walks this map.
	 */
	private HashMap textViewMap=new HashMap(); 
	private DownloadManager downloadManager;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View container = convertView;
		AdInfo ad = (AdInfo) getItem(position);
		// A recycled row is bound again as it is, so bindView must overwrite every field and the
		// flipper state that a previous ad left behind.
		if(container ==null){
			container = buildView();
		}
		bindView(position, container, ad);
		return container;
	}

	/**
	 * Sizes under 1024 are shown as the bare number, and sizes under 1 MiB as whole kilobytes
	 * truncated by integer division (1536 gives "1 K"). Anything larger is shown in megabytes with
	 * two decimals (3145728 gives "3.00 M").
	 */
	private String formatSize(int size){
		if(size < 1024)
			return size +"";
		else if(size < 1024 * 1024){
			return size / 1024 + " K";
		}else{
			double v = size *1.0 / 1024 /1024;
			DecimalFormat df = new DecimalFormat("0.00");
			return df.format(v) + " M";
			
		}
	}
	
	/**
	 * Builds the icon location under external storage from the ad id, for example id 42 gives
	 * <root>/download/video/42/icon.png.
	 */
	private String getIconPath(AdInfo ad){
		String rootSdDir = Environment.getExternalStorageDirectory()
				 + "";
			final String iconPath = rootSdDir + "/download/video/" + ad.id + "/icon.png";
			return iconPath;
	}
	/**
	 * Fills one row: icon, text fields, cache status, and then download progress or status. The
	 * flipper shows child 1 (progress) while a matching task is pending or running, and child 0
	 * (status text) otherwise.
	 */
	private void bindView(int index, View container, AdInfo ad) {
		ImageView iconView = (ImageView) container.findViewById(10000000);
		// The cache is keyed by list position, so a hit reuses the bitmap loaded for whatever ad
		// sat at this index.
		if(iconCache.containsKey(index)){
			Bitmap b = (Bitmap) iconCache.get(index);
			iconView.setImageBitmap(b);
		}else{
			if(AdsUtil.hasIcon(ad)){
				// When the icon file is present, it is decoded on the calling thread and cached
				// under this position.
				Bitmap b = AdsUtil.loadBitmap(context, getIconPath(ad), false);
				iconCache.put(index, b);
				iconView.setImageBitmap(b);
			}
			else{
				if(!iconCache.containsKey(index)){
					// Otherwise an IconLoadTask receives the adapter, position, ad and image view
					// and is started asynchronously.
					IconLoadTask task = new IconLoadTask(this, index, ad, iconView);
					task.execute(new Void[0]);
				}else{
					if(defaultIcon == null)
						defaultIcon = AdsUtil.loadBitmap(context, "ralrorix_video_res/default_video_icon.png", true);
					iconView.setImageBitmap(defaultIcon);
				}
			}
		}
		((TextView) container.findViewById(10000001)).setText(ad.title);
		((TextView) container.findViewById(10000003)).setText("送 "+ad.points +"分");
		((TextView) container.findViewById(10000002)).setText("描述："+ad.description);
		((TextView) container.findViewById(10000004)).setText("时长："+ad.duration +" 秒 ,大小： "+ formatSize(ad.size));
		ViewFlipper flipper = ((ViewFlipper) container.findViewById(10000007));
		
		TextView statusView = (TextView) container.findViewById(10000005);
		// The status text depends only on whether the video is cached. A failed download may
		// overwrite it further down.
		String status = AdsUtil.isVideoCached(ad)?"[已下载,可重复播放]":"[未下载]";
		statusView.setText(status);
		TextView progressLabel = ((TextView) container.findViewById(10000008));
		ProgressBar progressBar = (ProgressBar) container.findViewById(10000006);
		// Scans pending tasks whose tag equals this ad. Tasks in states other than 0, 1 or 2 are
		// passed over, and the scan continues.
		List<DownloadTask> list = downloadManager.getPendingTasks();
		
		boolean find = false;
		for(DownloadTask t : list){
			
			 if(!ad.equals((AdInfo) t.getTag()))
				continue;
			 
			 switch(t.getState()){
			 
			 // States 0 and 1 both show the waiting label with the bar hidden.
			 case 0:
			 case 1:
				 find = true;
				 progressBar.setVisibility(View.INVISIBLE);
				 progressLabel.setText("等待下载...");
				 flipper.setDisplayedChild(1);
				 break;
				 
			 case 2:
				 // Multiplying by 100L keeps the product in long arithmetic before the division.
				 // For example, 512000 of 2048000 bytes gives 25, and a negative result is clamped
				 // to 0.
				 int progress = (int) (t.getDownloadSize() * 100L / t.getTotalSize());
				 if(progress < 0)
					 progress = 0;
				 progressBar.setProgress(progress);
				 progressBar.setVisibility(View.VISIBLE);
				 progressLabel.setText("下载(" + progress +"%):");
				 flipper.setDisplayedChild(1);
				 find = true;
				 break;				 
			 }
			
			// Stops at the first matching task in a handled state.
			if(find)
				break;
			 
		}
		
		
		// No active task was found, so each completed task for this ad replaces the status with
		// the download-failed text, and the status child is shown.
		if(!find){
			List<DownloadTask> failList = downloadManager.getCompletedTasks();

			for(DownloadTask t : failList){
				
				if(ad.equals((AdInfo) t.getTag())){
					statusView.setText("[下载失败,稍后再试]");
				}
			}
			flipper.setDisplayedChild(0);
			
		}
	}

	/**
	 * build an empty view
	 * 
	 */
	private View buildView() {
		// Builds the row tree. An outer padded layout holds a horizontal row with the icon and a
		// RelativeLayout. That layout places the points badge at top right, the title to its left,
		// the description below the title, duration and size below the description, and the status
		// flipper at the bottom.
		AdsUtil.log(" build view");
		LinearLayout mll = new LinearLayout(context);
		mll.setPadding(AdsUtil.dip2px(context, 10),AdsUtil.dip2px(context, 5),AdsUtil.dip2px(context, 10),AdsUtil.dip2px(context, 5));
		mll.setBackgroundColor(0);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setPadding(AdsUtil.dip2px(context, 5),AdsUtil.dip2px(context, 5),AdsUtil.dip2px(context, 5),AdsUtil.dip2px(context, 5));
		
		
		mll.addView(ll);
		
		// 1，图片
		ImageView iv = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.rightMargin = AdsUtil.dip2px(context,8);
		lp.leftMargin = AdsUtil.dip2px(context,3);
		ll.addView(iv, lp);
		iv.setId(10000000);
		
		RelativeLayout rl = new RelativeLayout(context);
		ll.addView(rl, lp);
		
		// 3.1,积分
		RelativeLayout.LayoutParams pointsParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pointsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		pointsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView pointsView = new TextView(context);
		// Registers the badge under the next viewCount key so applyAnimations can reach it.
		textViewMap.put(viewCount++, pointsView);
		pointsView.setId(10000003);
		pointsView.setTextSize(20);
		pointsView.setTextColor(Color.WHITE);
		pointsView.setGravity(Gravity.CENTER);
		pointsView.setPadding(AdsUtil.dip2px(context,2),AdsUtil.dip2px(context,2),AdsUtil.dip2px(context,2),AdsUtil.dip2px(context,2));
		GradientDrawable badgeBackground = new GradientDrawable();
		badgeBackground.setColor(0xffAA0000);
		badgeBackground.setCornerRadius(AdsUtil.dip2px(context,5));
		pointsView.setBackgroundDrawable(badgeBackground);
		rl.addView(pointsView, pointsParams);
		//3.2,标题
		RelativeLayout.LayoutParams titlelp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titlelp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titlelp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Placing the title left of the badge makes a long title end with an ellipsis instead of
		// running under the badge.
		titlelp.addRule(RelativeLayout.LEFT_OF,10000003);
		TextView tvtitle = new TextView(context);
		tvtitle.setId(10000001);
		tvtitle.setTextSize(20);
		tvtitle.setTextColor(Color.BLACK);
		tvtitle.setSingleLine(true);
		tvtitle.setPadding(0,0,AdsUtil.dip2px(context,10),0);
		tvtitle.setEllipsize(TextUtils.TruncateAt.END);
		rl.addView(tvtitle, titlelp);
		//3.2.2,描述;
		RelativeLayout.LayoutParams tdeslp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tdeslp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tdeslp.addRule(RelativeLayout.BELOW,10000001);  
		tdeslp.setMargins(0, AdsUtil.dip2px(context,5), 0, 0);
		
		TextView tvdes = new TextView(context);
		tvdes.setTextSize(16);
		tvdes.setId(10000002);
		tvdes.setTextColor(Color.BLACK);
		tvdes.setMaxLines(2);
		tvdes.setEllipsize(TextUtils.TruncateAt.END);
		rl.addView(tvdes, tdeslp);
		
		//3.3，时长和大小
		RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		durationParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		durationParams.addRule(RelativeLayout.BELOW,10000002);  
		durationParams.setMargins(0, AdsUtil.dip2px(context,5), 0, 0);
		TextView durationView = new TextView(context);
		durationView.setTextSize(16);
		durationView.setId(10000004);
		durationView.setTextColor(Color.BLACK);
		rl.addView(durationView, durationParams);
		
		//3.4,是否下载;
		ViewFlipper flipper = new ViewFlipper(context);
		
		// Recorded so release can clear it.
		flipperList.add(flipper);
		flipper.setId(10000007);
		RelativeLayout.LayoutParams flipperParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		flipperParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		flipperParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
		flipperParams.addRule(RelativeLayout.BELOW, 10000004);
		flipperParams.setMargins(0, AdsUtil.dip2px(context,5), 0, 0);
		TextView statusView = new TextView(context);
		statusView.setTextSize(16);
		statusView.setId(10000005);
		statusView.setTextColor(Color.BLACK);

		LinearLayout progressLayout = new LinearLayout(context);
		progressLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView progressLabel = new TextView(context);
		progressLabel.setTextColor(Color.BLACK);
		progressLabel.setText("下载进度：");
		progressLabel.setId(10000008);
		// -2 is WRAP_CONTENT for both width and height.
		progressLayout.addView(progressLabel,-2, -2);
		ProgressBar progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setId(10000006);
		progressBar.setIndeterminate(false);
		progressBar.setMax(100); 
		GradientDrawable progressBackground = new GradientDrawable();
		progressBackground.setColor(Color.GRAY);
		
		GradientDrawable progressFill = new GradientDrawable();
		progressFill.setColor(Color.RED);
		
		// The fill is wrapped in a ClipDrawable, so only the part matching the bar's level is
		// drawn over the gray background. The layer ids below tell the ProgressBar which layer is
		// which.
		Drawable[] layers = new Drawable[2];
		layers[0] = progressBackground; 
		layers[1] = new ClipDrawable(progressFill, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		LayerDrawable layerdrawable = new LayerDrawable(layers);
		layerdrawable.setId(0, android.R.id.background); // 配置进度条背景，设置 id 为android.R.id.background
		layerdrawable.setId(1, android.R.id.progress); // 配置进度条，设置id为 android.R.id.progress
		progressBar.setProgressDrawable(layerdrawable);
	
		progressBar.setPadding(AdsUtil.dip2px(context,5),AdsUtil.dip2px(context,10),AdsUtil.dip2px(context,5),AdsUtil.dip2px(context,10));
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		plp.width = AdsUtil.dip2px(context,100);
		plp.height = AdsUtil.dip2px(context,23);
		progressLayout.addView(progressBar,plp);
		// Index 0 must be the status text and index 1 the progress layout, because bindView
		// selects children by these indices.
		flipper.addView(statusView,0);
		flipper.addView(progressLayout,1);
		
		rl.addView(flipper, flipperParams);
		GradientDrawable plainBackground = new GradientDrawable();
		plainBackground.setCornerRadius(AdsUtil.dip2px(context,8));
		plainBackground.setColor(0xffDFDFC8);
		plainBackground.setStroke(2, 0xffCCCCCC);
		
		
		GradientDrawable highGradientButton = new GradientDrawable(
		        //from top to bottom
				GradientDrawable.Orientation.TOP_BOTTOM,
		        //gradient color
		        new int[] { 0xff990000, 0xff999900, 0xff999999 });
		highGradientButton.setCornerRadius(AdsUtil.dip2px(context,8));
		highGradientButton.setStroke(2, 0xffCCCCCC);
		// A StateListDrawable uses the first state that matches. Pressed and selected are added
		// before enabled, so they take precedence over the plain background.
		StateListDrawable  bgimg=new StateListDrawable ();    
		bgimg.addState (new int[]{android.R.attr.state_pressed},highGradientButton);
		bgimg.addState (new int[]{android.R.attr.state_selected},highGradientButton);
		bgimg.addState (new int[]{android.R.attr.state_enabled},plainBackground);    
		ll.setBackgroundDrawable(bgimg);
		// The outer layout is returned, and bindView searches the whole tree from it.
		return mll;
	}

	/**
	 * Starts a one-second 0 to 180 degree rotation on every registered badge, pivoting at its
	 * measured center, and keeps the end state. A TextAnimationListener holding this adapter and
	 * the badge is attached to each rotation.
	 */
	protected void applyAnimations() {
		AdsUtil.log("apply3danimation +++ items ==  " + textViewMap.size());
		Set set = textViewMap.keySet();
			Iterator<Integer> iterator = set.iterator();
	        while (iterator.hasNext()){
	        	Integer key = (Integer)iterator.next();
	        	if(textViewMap.containsKey(key)){
	        		TextView tv = (TextView) textViewMap.get(key);
	                // Measuring with 0 (UNSPECIFIED) specs gives a size even before layout. The
	                // center is halved in int before becoming float, so a width of 41 gives 20.0.
	                tv.measure(0, 0);
	                AdsUtil.log(tv.getMeasuredWidth() +", "+tv.getMeasuredHeight() + ", " + tv);
	                Rect r = tv.getBackground().getBounds();
	                AdsUtil.log(r.left +", "+r.top +", " +r.right +", "+ r.bottom);
	                final float centerX = tv.getMeasuredWidth() / 2;
	                final float centerY = tv.getMeasuredHeight()  / 2;
	                final Rotate3dAnimation rotation =
	                        new Rotate3dAnimation(0, 180, centerX, centerY, 0f, true);
	                rotation.setDuration(1000);
	                rotation.setFillAfter(true);
	                tv.startAnimation(rotation);
	                rotation.setAnimationListener(new TextAnimationListener(this, tv));
	        	}
	        }
	}

	
	/**
	 * Plays the reverse rotation, from 180 back to 0 degrees, on the given view, with the same
	 * pivot and duration.
	 */
	protected void animateBack(View tv){
		tv.measure(0, 0);
        AdsUtil.log(tv.getMeasuredWidth() +", "+tv.getMeasuredHeight() + ", " + tv);
        Rect r = tv.getBackground().getBounds();
        AdsUtil.log(r.left +", "+r.top +", " +r.right +", "+ r.bottom);
        final float centerX = tv.getMeasuredWidth() / 2;
        final float centerY = tv.getMeasuredHeight()  / 2;
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(180, 0, centerX, centerY, 0f, true);
        rotation.setDuration(1000);
        rotation.setFillAfter(true);
        tv.startAnimation(rotation);
	}
	
	 /**
	  * The given list is kept by reference, not copied. Cached icons are dropped because their
	  * positions now refer to different ads.
	  */
	 public void setItems(List items){
		 this.items=items;		 
		 if(iconCache!=null)
			 iconCache.clear();
	 }
	 
	 /**
	  * Empties every recorded flipper and sets flipperList and iconCache to null. After this,
	  * buildView and bindView would dereference null, so this must be the last call made on the
	  * adapter.
	  */
	 protected void release(){
		 for(ViewFlipper flipper : (List<ViewFlipper>) flipperList)
			 flipper.removeAllViews();
		 flipperList.clear();
		flipperList=null;
		 if(iconCache!=null){
			 iconCache.clear();
			 iconCache=null;
		 }
	 }
	 
}
