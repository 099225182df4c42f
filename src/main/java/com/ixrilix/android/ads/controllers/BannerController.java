/*
 * Runs the banner ad cycle for a set of registered AdView instances. A receive loop in
 * runRecvAdThreadJob moves through RecvAdStatus states: request and parse an ad, fetch image
 * material from a disk cache or the network, show it, send impression reports, wait, then request
 * again. Worker-side code posts numbered messages (1 show, 2 failure, 3 refresh) to handleMessage,
 * which fills the views and picks the next state. A second loop in runClkTrackJob sends click
 * reports that touch handling queues through ClkTrackStatus. Both loops and the handlers share the
 * status fields, track lists and ad fields of BaseController.
 */
package com.ixrilix.android.ads.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.AdMaterial;
import com.ixrilix.android.ads.AdModel;
import com.ixrilix.android.ads.BackgroundExecutor;
import com.ixrilix.android.ads.ClkTrackStatus;
import com.ixrilix.android.ads.LogUtil;
import com.ixrilix.android.ads.RecvAdStatus;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public final class BannerController extends BaseController
{
  private long lastRequestTime = 0L;
  /**
   * Views that get every displayed ad. If it is empty when an ad is ready, the cycle goes to
   * ERefreshAd. removeAdView calls stop() once the last view leaves.
   */
  private LinkedList adViews = new LinkedList();
  /**
   * Maps an image URL to the absolute path of its cached copy. saveBannerImgList writes it to a
   * private file and loadBannerImgList rebuilds it, and cleanBannerCache deletes any cache file
   * whose path is not among its values.
   */
  private HashMap bannerImgPaths = new HashMap();
  /**
   * Pixel size of the last decoded image material, set through setSize. handleAdTouch uses it to
   * place the action button, and while either value is 0 no button area can be hit.
   */
  private int viewWidth = 0;
  private int viewHeight = 0;
  /**
   * Checked with paused before each ad request; no shown method changes it.
   */
  private boolean enabled = true;
  /**
   * Set by pauseIfNoVisibleView and cleared by resumeRecv. While true, the EReceiveAd state does
   * nothing and leaves the status unchanged, so the receive loop checks again every 50 ms until
   * resumed.
   */
  private boolean paused = false;

  public BannerController(Context context)
  {
    super(context);
  }

  /**
   * Called only from loadImgMaterial, before the decoded material is posted, so the size is in
   * place when a touch arrives on the new ad.
   */
  private void setSize(int width, int height)
  {
    this.viewWidth = width;
    this.viewHeight = height;
  }

  // Downloads the banner image into the local cache and returns a stream on the cached file,
  // falling back to a fresh remote stream when caching fails.
  private InputStream downloadBannerImg(String url)
  {
    // Becomes true once at least one chunk has been written to the cache file. It decides which
    // stream gets closed and whether a fresh remote stream is opened on failure.
    boolean downloaded = false;
    InputStream stream = null;
    try
    {
      LogUtil.addLog("开始下载素材 ");
      this.logger.debug(Utils.concatString("++ start to download Banner Img file", url));
      File cacheDir = new File(AdConfig.imgCacheDir);
      if (!cacheDir.exists())
        cacheDir.mkdirs();
      stream = this.mHttpEngine.openStream(url);
      if (cacheDir.exists())
      {
        // The file name is the current time to the second plus a fixed suffix. loadBannerImgList
        // later passes this name to Utils.isCachedFileTimeout. A file left from a download in the
        // same second is removed first.
        File imgFile = new File(cacheDir, Utils.concatString(Utils.getNowTime("yyyyMMddHHmmss"), "bnImg.tmp"));
        if (imgFile.exists())
          imgFile.delete();
        FileOutputStream out = null;
        try
        {
          out = new FileOutputStream(imgFile);
          // Copies in 16 KB chunks until read returns 0 or -1.
          byte[] buffer = new byte[16384];
          while (true)
          {
            int read = stream.read(buffer);
            if (read <= 0)
              break;
            out.write(buffer, 0, read);
            downloaded = true;
          }
        }
        catch (Exception e)
        {
          LogUtil.addLog("异常1  downLoadAndSaveImg------------------>");
          e.printStackTrace();
          if (imgFile.exists())
            imgFile.delete();
          // The partial file is deleted before the exception is rethrown, so the outer catch never
          // returns a stream on a half-written file.
          throw e;
        }
        finally
        {
          if (downloaded)
            this.mHttpEngine.closeStream(stream);
          Utils.closeStream(out);
        }
        // The whole map is saved right after each new entry, so the cached copy is still found
        // after a restart.
        this.bannerImgPaths.put(url, imgFile.getAbsolutePath());
        saveBannerImgList();
        if (!downloaded)
          this.mHttpEngine.closeStream(stream);
        // The remote stream is used up at this point, so the caller gets a new stream on the local
        // copy.
        stream = new FileInputStream(imgFile.getAbsolutePath());
      }
    }
    catch (Exception e)
    {
      LogUtil.addLog("异常2 downLoadAndSaveImg------------------>");
      String message = Utils.concatString("Failed to download Banner Img file, err = ", e.toString());
      this.logger.debug(message);
      Log.e("IxriLixError", message);
      // If bytes were already taken from the remote stream, or none was opened, a new remote
      // stream is opened. Otherwise the unread remote stream is returned as it is.
      if ((downloaded) || (stream == null))
        return this.mHttpEngine.openStream(url);
      return stream;
    }
    catch (Error e)
    {
      if ((downloaded) || (stream == null))
        this.mHttpEngine.openStream(url);
      throw e;
    }
    // Reached with the remote stream when the cache directory could not be created. A new request
    // is made only when no stream was obtained.
    if (stream == null)
      stream = this.mHttpEngine.openStream(url);
    return stream;
  }

  /**
   * Runs on the receive loop in the EGetImgMaterial state. It first sets EIdle so the state runs
   * only once. On a decoded image it posts message 1, whose handler moves on to the impression
   * states; on failure it posts message 2.
   */
  private void loadImgMaterial()
  {
    LogUtil.addLog("开始  得到素材onGetImgMaterial");
    this.logger.debug("++ onGetImgMaterial");
    setRecvAdStatus(RecvAdStatus.EIdle);
    InputStream stream = null;
    try
    {
      String imgAddr = this.mImgAddr.toString();
      if ((AdModel.EAdNONE != this.mAdModel) && (AdModel.EAdTXT != this.mAdModel))
      {
        // A URL already in the map is read from its cached file, and any other URL is downloaded
        // and cached through downloadBannerImg.
        if (!this.bannerImgPaths.containsKey(imgAddr))
        {
          stream = downloadBannerImg(imgAddr);
          this.logger.debug("++ load remote banner img");
        }
        else
        {
          stream = new FileInputStream((String)this.bannerImgPaths.get(imgAddr));
          this.logger.debug("++ load local banner img");
        }
        // JPG and PNG both decode to a Bitmap. The size is recorded before posting, because
        // handleMessage casts message.obj to Bitmap for these models.
        if (AdModel.EAdJPG == this.mAdModel)
        {
          Bitmap bitmap = Utils.convertStreamToBitmap(stream);
          if (bitmap != null)
          {
            setSize(bitmap.getWidth(), bitmap.getHeight());
            sendMessage(1, bitmap);
          }
          else
          {
            sendMessage(2, "JPG AdMaterial is null");
          }
        }
        else if (AdModel.EAdPNG == this.mAdModel)
        {
          Bitmap bitmap = Utils.convertStreamToBitmap(stream);
          if (bitmap != null)
          {
            setSize(bitmap.getWidth(), bitmap.getHeight());
            sendMessage(1, bitmap);
          }
          else
          {
            sendMessage(2, "PNG AdMaterial is null");
          }
        }
        else if (AdModel.EAdGIF == this.mAdModel)
        {
          // The GIF bytes are read one at a time into memory, then AdMaterial.decode turns them
          // into the object that handleMessage casts for the GIF model.
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          do
          {
            int read = stream.read();
            if (read == -1)
            {
              byte[] data = bytes.toByteArray();
              if (data != null)
              {
                AdMaterial material = AdMaterial.decode(data);
                setSize(material.getWidth(), material.getHeight());
                sendMessage(1, material);
              }
              bytes.close();
              break;
            }
            bytes.write(read);
          }
          while (true);
        }
      }
    }
    catch (Exception e)
    {
      LogUtil.addLog("异常  onGetImgMaterial------------------>");
      String message = Utils.concatString("Failed to get ad material, err = ", e.toString());
      if (message.contains("Null"))
        message = new StringBuilder(String.valueOf(message)).append(1).toString();
      sendMessage(2, message);
      this.logger.debug(message);
      Log.e("IxriLixError", message);
    }
    finally
    {
      // Closes the stream from either source, after decoding or after a failure.
      this.mHttpEngine.closeStream(stream);
      LogUtil.addLog("结束  得到素材onGetImgMaterial");
      this.logger.debug(Utils.concatString("-- onGetImgMaterial, AdModel = ", this.mAdModel));
    }
  }

  // Deletes cached files that are no longer listed in the image map.
  private void cleanBannerCache()
  {
    File cacheDir = new File(AdConfig.imgCacheDir);
    if (cacheDir.exists())
    {
      // Compares absolute paths with the map's values, so files dropped by loadBannerImgList, or
      // never recorded, are deleted.
      for (File file : cacheDir.listFiles())
      {
        if (!this.bannerImgPaths.containsValue(file.getAbsolutePath()))
          file.delete();
      }
    }
  }

  /**
   * Rebuilds the URL-to-path map from the private list file. Each line is "url|||path", as written
   * by saveBannerImgList. Called before every image load so that cache hits are found.
   */
  private void loadBannerImgList()
  {
    FileInputStream stream = null;
    this.logger.debug("loadLocalBannerImgList");
    InputStreamReader reader = null;
    try
    {
      // The buffer size is the file's length in bytes, and a single read fills it.
      char[] chars = new char[(int)this.mContext.getFileStreamPath("ixrilixBNImgs.fc").length()];
      stream = this.mContext.openFileInput("ixrilixBNImgs.fc");
      reader = new InputStreamReader(stream);
      reader.read(chars);
      String content = new String(chars);
      // The map is cleared only after the file opened. If the file is missing, openFileInput
      // throws first and the entries in memory stay.
      this.bannerImgPaths.clear();
      for (String line : content.split("\n"))
      {
        // Splits at the first "|||". For example, "u|||/c/x.tmp" gives the URL "u" and the path
        // "/c/x.tmp".
        int separator = line.indexOf("|||");
        String url = line.substring(0, separator);
        String path = line.substring(separator + 3);
        File file = new File(path);
        // Entries are kept only if the file still exists and Utils.isCachedFileTimeout, given the
        // file name, does not report a timeout.
        if ((file.exists()) && (!Utils.isCachedFileTimeout(file.getName())))
          this.bannerImgPaths.put(url, path);
      }
    }
    catch (Exception e)
    {
      this.logger.debug(Utils.concatString("Exceptions in loadLocalBannerImgList , err = ", e.toString()));
    }
    finally
    {
      try
      {
        if (reader != null)
          reader.close();
        if (stream != null)
          stream.close();
        // Runs whether or not parsing succeeded and uses the map as it stands, so files of dropped
        // entries are deleted.
        cleanBannerCache();
      }
      catch (IOException e)
      {
        this.logger.debug(Utils.concatString("Exceptions in loadLocalBannerImgList , err = ", e.toString()));
      }
    }
  }

  /**
   * Rewrites the whole list file each time. Mode 0 is Context.MODE_PRIVATE, so earlier contents
   * are replaced.
   */
  private void saveBannerImgList()
  {
    FileOutputStream stream = null;
    this.logger.debug("saveLocalBannerImgList");
    OutputStreamWriter writer = null;
    try
    {
      stream = this.mContext.openFileOutput("ixrilixBNImgs.fc", 0);
      writer = new OutputStreamWriter(stream);
      // Lines come out in HashMap order, which does not matter because loading reads every line.
      for (String url : (Set<String>)this.bannerImgPaths.keySet())
      {
        writer.write(url);
        writer.write("|||");
        writer.write((String)this.bannerImgPaths.get(url));
        writer.write("\n");
      }
      writer.flush();
    }
    catch (Exception e)
    {
      this.logger.debug(Utils.concatString("Exceptions in saveLocalBannerImgList, err = ", e.toString()));
    }
    finally
    {
      try
      {
        if (writer != null)
          writer.close();
        if (stream != null)
          stream.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  /**
   * Visibility 0 is View.VISIBLE. It pauses requests when no registered view is visible, including
   * when none is registered, and never unpauses them; resumeRecv does that.
   */
  public final void pauseIfNoVisibleView()
  {
    int visible = 0;
    for (int index = 0; index < this.adViews.size(); index++)
      if (((AdView)this.adViews.get(index)).getVisibility() == 0)
        visible++;
    if (visible <= 0)
      this.paused = true;
  }

  /**
   * A view already in the list is not added again, but it still has its controller set.
   */
  public final void addAdView(AdView view)
  {
    if (view != null)
    {
      if (!this.adViews.contains(view))
        this.adViews.add(view);
      view.setController(this);
    }
  }

  /**
   * If the ad has an action button, the button's percentage box is mapped onto the view. A touch
   * inside it runs the button action and queues a button click report, and any other touch counts
   * as a background click. With no button, every touch is a background click.
   */
  public final void handleAdTouch(AdView view, MotionEvent event)
  {
    float x = event.getX();
    float y = event.getY();
    try
    {
      if (this.mBtnType.length() > 0)
      {
        // The button fields hold percentages of the ad image, so dividing by 100 gives fractions
        // such as 0.5 from "50".
        float btnX = Float.valueOf(this.mBtnX.toString()).floatValue() / 100.0F;
        float btnY = Float.valueOf(this.mBtnY.toString()).floatValue() / 100.0F;
        float btnW = Float.valueOf(this.mBtnW.toString()).floatValue() / 100.0F;
        float btnH = Float.valueOf(this.mBtnH.toString()).floatValue() / 100.0F;
        Rect rect;
        // If any size is 0, an empty Rect is used. Its contains() is false, so the touch goes to
        // onClickBackground.
        if ((view.getWidth() != 0) && (view.getHeight() != 0) && (this.viewWidth != 0) && (this.viewHeight != 0))
        {
          int height;
          int width;
          int top;
          int left;
          // Fit the ad into the view keeping its aspect ratio and center it
          if (view.getWidth() * 1.0D / view.getHeight() > this.viewWidth * 1.0D / this.viewHeight)
          {
            height = view.getHeight();
            width = (int)Math.round(height * 1.0D / this.viewHeight * this.viewWidth);
            top = 0;
            left = (int)Math.round((view.getWidth() - width) / 2.0D);
          }
          else
          {
            width = view.getWidth();
            height = (int)Math.round(width * 1.0D / this.viewWidth * this.viewHeight);
            left = 0;
            top = (int)Math.round((view.getHeight() - height) / 2.0D);
          }
          // Example: a 480x80 view and a 320x50 ad give the ratios 6.0 and 6.4, so the else branch
          // runs: width 480, height 75, left 0, top round(2.5)=3. Button values 50/20/25/60 then
          // give Rect(240, 18, 360, 63).
          int rectLeft = left + Math.round(btnX * width);
          int rectTop = top + Math.round(height * btnY);
          int rectWidth = Math.round(width * btnW);
          int rectHeight = Math.round(height * btnH);
          rect = new Rect(rectLeft, rectTop, rectWidth + rectLeft, rectHeight + rectTop);
        }
        else
        {
          rect = new Rect(0, 0, 0, 0);
        }
        if (rect.contains((int)x, (int)y))
        {
          // The state is set before the action runs. The click-track loop picks it up on its next
          // 50 ms tick.
          setClkTrackStatus(ClkTrackStatus.ESendBtnClkTrack);
          // Types are compared without regard to case. Any other non-empty type sends only the
          // button click report.
          if (this.mBtnType.toString().equalsIgnoreCase("down"))
          {
            this.logger.debug(Utils.concatString("++ open ", this.mBtnDownloadUrl, " with browser"));
            AdEngine.getAdEngine().openBrowser(this.mBtnDownloadUrl.toString());
            this.logger.debug("-- open browser");
          }
          else if (this.mBtnType.toString().equalsIgnoreCase("sms"))
          {
            boolean handled;
            try
            {
              // The SMS is sent only if the listener returns true. An exception, including a
              // NullPointerException from a null listener, counts as a refusal.
              handled = this.mAdListener.OnRecvSms(view, Utils.concatString("SMS:", this.mBtnSmsContent, " To:", this.mBtnSmsNumber));
            }
            catch (Exception e)
            {
              this.logger.debug(e.toString());
              handled = false;
            }
            if (handled)
            {
              this.logger.debug(Utils.concatString("++ send sms to number ", this.mBtnSmsNumber));
              AdEngine.getAdEngine().sendSms(this.mBtnSmsNumber.toString(), this.mBtnSmsContent.toString());
              this.logger.debug("-- send sms");
            }
          }
          else if (this.mBtnType.toString().equalsIgnoreCase("call"))
          {
            this.logger.debug(Utils.concatString("++ make call to number ", this.mBtnCallNumber));
            AdEngine.getAdEngine().makeCall(this.mBtnCallNumber.toString());
            this.logger.debug("-- make call");
          }
        }
        else
        {
          onClickBackground();
        }
      }
      else
      {
        onClickBackground();
      }
    }
    catch (Exception e)
    {
      String message = Utils.concatString("Failed to AdView.onTouchEvent, err = ", e.toString());
      this.logger.debug(message);
    }
  }

  /**
   * Also sets mSmsType to "2". That makes it non-empty, which onClickBackground needs before it
   * opens the URL.
   */
  public final void setClickUrl(String url)
  {
    this.mAdClickUrl.setLength(0);
    this.mAdClickUrl.append(url);
    this.mSmsType.setLength(0);
    this.mSmsType.append("2");
  }

  public final void resumeRecv()
  {
    this.paused = false;
  }

  /**
   * stop() also runs when the view was not in the list and the list is already empty.
   */
  public final void removeAdView(AdView view)
  {
    if (view != null)
    {
      if (this.adViews.contains(view))
        this.adViews.remove(view);
      if (this.adViews.size() == 0)
        stop();
    }
  }

  /**
   * Handles the codes posted by the loops: 1 means material is ready to show, 2 means the request
   * or load failed, and 3 means a refresh is due.
   */
  @Override
  public final boolean handleMessage(Message message)
  {
    if (message != null)
    {
      switch (message.what)
      {
      case 1:
        // The first ad is reported through onReceiveAd, and later ones through onRefreshAd,
        // because mRefreshAd is set true below. Each listener call is guarded on its own, so one
        // failing view does not skip the others.
        if (this.mAdListener != null)
        {
          for (AdView view : (LinkedList<AdView>)this.adViews)
          {
            if (this.mRefreshAd)
            {
              try
              {
                this.mAdListener.onRefreshAd(view);
              }
              catch (Exception e)
              {
                this.logger.debug(e.toString());
              }
            }
            else
            {
              try
              {
                this.mAdListener.onReceiveAd(view);
              }
              catch (Exception e)
              {
                this.logger.debug(e.toString());
              }
            }
          }
        }
        LogUtil.addLog("开始展示广告 mAdModel->" + this.mAdModel);
        this.logger.debug(Utils.concatString("++ onDisplayAd, mAdModel = ", this.mAdModel));
        this.mRefreshAd = true;
        if ((this.adViews != null) && (this.adViews.size() != 0))
        {
          for (AdView view : (LinkedList<AdView>)this.adViews)
          {
            try
            {
              // message.obj must match the model: a Bitmap for JPG and PNG, an AdMaterial for GIF.
              // Text and HTML5 content come from fields instead.
              if (AdModel.EAdTXT == this.mAdModel)
                view.setContent(this.mTxtLnkText.toString());
              else if ((AdModel.EAdJPG == this.mAdModel) || (AdModel.EAdPNG == this.mAdModel))
                view.setContent((Bitmap)message.obj);
              else if (AdModel.EAdGIF == this.mAdModel)
                view.setContent((AdMaterial)message.obj);
              else if (AdModel.EAdHTML5 == this.mAdModel)
                view.setContentHtml5(this.mImgAddr.toString());
              else if (AdModel.EAdIHTML5 == this.mAdModel)
                view.setContentIHtml5(this.mImgAddr.toString());
            }
            catch (Exception e)
            {
              Log.e("IxriLixError", Utils.concatString("Failed to DisplayAd, err = ", e.toString()));
              LogUtil.addLog("异常  onDisplayAd---------------->");
            }
          }
          // HTML5 models skip the impression step here; onHtmlPageLoaded starts it once the page
          // has loaded.
          if ((AdModel.EAdHTML5 != this.mAdModel) && (AdModel.EAdIHTML5 != this.mAdModel))
          {
            this.mHasAd = true;
            setRecvAdStatus(RecvAdStatus.ESendImpTrack);
            this.logger.debug("-- onDisplayAd");
          }
          LogUtil.addLog("结束展示图片 mAdModel->" + this.mAdModel);
        }
        else
        {
          this.logger.debug(Utils.concatString("Failed to DisplayAd, err = ", "no AdView is visible"));
          this.mHasAd = false;
          setRecvAdStatus(RecvAdStatus.ERefreshAd);
        }
        break;
      case 2:
        if (this.mAdListener != null)
        {
          for (AdView view : (LinkedList<AdView>)this.adViews)
          {
            if (this.mRefreshAd)
            {
              try
              {
                this.mAdListener.onFailedToRefreshAd(view);
              }
              catch (Exception e)
              {
                this.logger.debug(e.toString());
              }
            }
            else
            {
              try
              {
                this.mAdListener.onFailedToReceiveAd(view);
              }
              catch (Exception e)
              {
                this.logger.debug(e.toString());
              }
            }
          }
        }
        this.mHasAd = false;
        // Unless the app set a custom refresh time, the server's value is used. A value that is
        // not a number falls back to the default. The value is stored in a static field of
        // AdManager.
        if (!AdManager.customRefreshTime)
        {
          try
          {
            AdManager.refreshTime = Integer.valueOf(this.mRefTime.toString()).intValue();
          }
          catch (NumberFormatException e)
          {
            AdManager.refreshTime = AdManager.defaultRefreshTime;
          }
        }
        // When refresh is off, the status is not changed, and the receive loop stays idle after
        // the failed request.
        if (AdManager.refreshTime != AdManager.refreshTimeOff)
          setRecvAdStatus(RecvAdStatus.ERefreshAd);
        break;
      case 3:
        // Posted by ESendThdImpTrack once the third-party impression list is empty.
        setRecvAdStatus(RecvAdStatus.ERefreshAd);
        break;
      default:
        break;
      }
    }
    // Removes pending messages with the same code, so queued repeats are not handled again.
    if (message != null)
      this.mMsgHandler.removeMessages(message.what);
    return true;
  }

  /**
   * Works only when mSmsType is non-empty. The third-party click list is split again before
   * ESendClkTrack is set, so the click loop sends the main report first and then works through
   * that list.
   */
  @Override
  public final void onClickBackground()
  {
    LogUtil.addLog("开始点击 onClick");
    this.logger.debug("++ onClick");
    if (this.mSmsType.length() > 0)
    {
      this.logger.debug(Utils.concatString("++ open ", this.mAdClickUrl, " with browser"));
      AdEngine.getAdEngine().openBrowser(this.mAdClickUrl.toString());
      this.logger.debug("-- open browser");
      Utils.splitTrackUrl(this.mThdClkTrack.toString(), this.mThdClkTrackList);
      setClkTrackStatus(ClkTrackStatus.ESendClkTrack);
      this.logger.debug("-- onClick");
      LogUtil.addLog("结束点击 onClick");
    }
  }

  /**
   * Finishes the HTML5 display that handleMessage left open, starting impression reports only
   * after the page has loaded.
   */
  @Override
  public final void onHtmlPageLoaded()
  {
    this.mHasAd = true;
    setRecvAdStatus(RecvAdStatus.ESendImpTrack);
    this.logger.debug("-- onDisplayAd");
  }

  @Override
  public final void onSendActevt(String action)
  {
    LogUtil.addLog("开始发送消息 onSendActevt");
    // The action report runs on BackgroundExecutor rather than on the calling thread.
    BackgroundExecutor.execute(new SendActionTask(this, action), null);
  }

  /**
   * Runs the same button actions as handleAdTouch with no hit test. An empty button type does
   * nothing, and not even a click report is queued.
   */
  @Override
  public final void onTouchEvent(View view)
  {
    if (this.mBtnType.toString().length() > 0)
    {
      setClkTrackStatus(ClkTrackStatus.ESendBtnClkTrack);
      if (this.mBtnType.toString().equalsIgnoreCase("down"))
      {
        this.logger.debug(Utils.concatString("++ open ", this.mBtnDownloadUrl, " with browser"));
        AdEngine.getAdEngine().openBrowser(this.mBtnDownloadUrl.toString());
        this.logger.debug("-- open browser");
      }
      else if (this.mBtnType.toString().equalsIgnoreCase("sms"))
      {
        boolean handled;
        try
        {
          handled = this.mAdListener.OnRecvSms((AdView)view, Utils.concatString("SMS:", this.mBtnSmsContent, " To:", this.mBtnSmsNumber));
        }
        catch (Exception e)
        {
          this.logger.debug(e.toString());
          handled = false;
        }
        if (handled)
        {
          this.logger.debug(Utils.concatString("++ send sms to number ", this.mBtnSmsNumber));
          AdEngine.getAdEngine().sendSms(this.mBtnSmsNumber.toString(), this.mBtnSmsContent.toString());
          this.logger.debug("-- send sms");
        }
      }
      else if (this.mBtnType.toString().equalsIgnoreCase("call"))
      {
        this.logger.debug(Utils.concatString("++ make call to number ", this.mBtnCallNumber));
        AdEngine.getAdEngine().makeCall(this.mBtnCallNumber.toString());
        this.logger.debug("-- make call");
      }
    }
  }

  @Override
  protected final String readFcParams()
  {
    // Uses the same file name as writeFcParams, so the saved parameters are read back.
    return readFcParams("ixrilixFC.fc");
  }

  /**
   * Polls every 50 ms while mStop and the thread's running flag are both false. Each state first
   * resets to EIdle so it runs once, and its finally block sets the next state.
   */
  @Override
  public final void runClkTrackJob(ClkTrackThread thread)
  {
    while ((!this.mStop) && (!thread.running))
    {
      switch (this.mClickStatus)
      {
      case ESendClkTrack:
        this.logger.debug("++ onSendClkTrack");
        LogUtil.addLog("开始发送点击消息-->1");
        setClkTrackStatus(ClkTrackStatus.EIdle);
        try
        {
          String trackUrl = Utils.concatString(this.mReportBaseUrl, "1", ",0,0,0", setupMaParams());
          this.mHttpEngine.sendRequest(trackUrl);
          this.logger.debug(Utils.concatString("send ClkTrack to ", trackUrl));
        }
        catch (Exception e)
        {
          String message = Utils.concatString("Exceptions in onSendClkTrack, err = ", e.toString());
          this.logger.debug(message);
          LogUtil.addLog("发送点击消息异常");
          Log.e("IxriLixError", message);
        }
        finally
        {
          setClkTrackStatus(ClkTrackStatus.ESendThdClkTrack);
          this.logger.debug("-- onSendClkTrack");
          LogUtil.addLog("结束发送点击消息");
        }
        break;
      case ESendThdClkTrack:
      {
        setClkTrackStatus(ClkTrackStatus.EIdle);
        int size = this.mThdClkTrackList.size();
        this.logger.debug(Utils.concatString("++ onSendThdClkTrack, Size of list is ", size));
        if (size > 0)
        {
          try
          {
            // Takes the last entry each time, so the URLs go out in reverse list order, one per
            // tick. Setting the state again in the finally block repeats this until the list is
            // empty, and then the loop stays idle.
            String trackUrl = (String)this.mThdClkTrackList.get(size - 1);
            this.mThdClkTrackList.removeLast();
            this.mHttpEngine.sendRequest(trackUrl);
            this.logger.debug(Utils.concatString("send ThdClkTrack to ", trackUrl));
            LogUtil.addLog("开始发送第三方点击消息");
          }
          catch (Exception e)
          {
            String message = Utils.concatString("Failed to onSendThdClkTrack, err = ", e.toString());
            this.logger.debug(message);
            Log.e("IxriLixError", message);
          }
          finally
          {
            setClkTrackStatus(ClkTrackStatus.ESendThdClkTrack);
            this.logger.debug("-- onSendThdClkTrack");
            LogUtil.addLog("结束发送第三方点击消息");
          }
        }
        break;
      }
      case ESendBtnClkTrack:
        this.logger.debug("++ onSendBtnClkTrack");
        setClkTrackStatus(ClkTrackStatus.EIdle);
        try
        {
          String trackUrl = Utils.concatString(this.mReportBaseUrl, "200", ",0,0,0", setupMaParams());
          this.mHttpEngine.sendRequest(trackUrl);
          this.logger.debug(Utils.concatString("send BtnClkTrack to ", trackUrl));
          LogUtil.addLog("开始发送ActionButton点击消息-->200");
        }
        catch (Exception e)
        {
          String message = Utils.concatString("Exceptions in onSendBtnClkTrack, err = ", e.toString());
          this.logger.debug(message);
          Log.e("IxriLixError", message);
        }
        finally
        {
          // The button's third-party list is filled again from its field on every button click,
          // even when the main report failed.
          Utils.splitTrackUrl(this.mBtnThdClkTrack.toString(), this.mBtnThdClkTrackList);
          setClkTrackStatus(ClkTrackStatus.ESendBtnThdClkTrack);
          this.logger.debug("-- onSendBtnClkTrack");
          LogUtil.addLog("结束发送ActionButton点击消息");
        }
        break;
      case ESendBtnThdClkTrack:
      {
        setClkTrackStatus(ClkTrackStatus.EIdle);
        int size = this.mBtnThdClkTrackList.size();
        this.logger.debug(Utils.concatString("++ onSendBtnThdClkTrack, Size of list is ", size));
        if (size > 0)
        {
          try
          {
            String trackUrl = (String)this.mBtnThdClkTrackList.get(size - 1);
            this.mBtnThdClkTrackList.removeLast();
            this.mHttpEngine.sendRequest(trackUrl);
            this.logger.debug(Utils.concatString("send btnthdclktrack to ", trackUrl));
            LogUtil.addLog("开始发送ActionButton第三方点击消息");
          }
          catch (Exception e)
          {
            String message = Utils.concatString("Failed to onSendBtnThdClkTrack, err = ", e.toString());
            this.logger.debug(message);
            Log.e("IxriLixError", message);
          }
          finally
          {
            setClkTrackStatus(ClkTrackStatus.ESendBtnThdClkTrack);
            this.logger.debug("-- onSendBtnThdClkTrack");
            LogUtil.addLog("结束发送ActionButton第三方点击消息");
          }
        }
        break;
      }
      default:
        break;
      }
      try
      {
        Thread.sleep(50L);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  /**
   * One pass per 50 ms tick through the receive states: EReceiveAd, then EGetImgMaterial for
   * images, then ESendImpTrack, ESendThdImpTrack, ERefreshAd, and back to EReceiveAd.
   * handleMessage sets the step after display.
   */
  @Override
  public final void runRecvAdThreadJob(RecvAdThread thread)
  {
    while ((!this.mStop) && (!thread.running))
    {
      switch (this.mRunState)
      {
      case EReceiveAd:
        LogUtil.addLog("Time: " + LogUtil.getNowTime());
        LogUtil.addLog("开始 banner onReceiveAd");
        if ((this.enabled) && (!this.paused))
        {
          this.logger.debug("++ onReceiveAd");
          setRecvAdStatus(RecvAdStatus.EIdle);
          InputStream stream = null;
          try
          {
            // Debug mode sends the request to AdConfig.debugAdserverUrl, with parameters built
            // from the config.
            if (AdManager.getDebugMode())
            {
              String params = setupAdserverUrlFromConfig();
              if (params != null)
              {
                LogUtil.addLog("请求地址-->" + AdConfig.debugAdserverUrl);
                this.logger.debug(Utils.concatString("AdserverUrl:", params));
                this.mAdspaceId.toString();
                stream = this.mHttpEngine.requestAd(AdConfig.debugAdserverUrl, params);
              }
            }
            else
            {
              LogUtil.addLog("请求地址-->http://adserver.example/a.htm");
              String params = setupAdserverUrl();
              this.logger.debug(Utils.concatString("AdserverUrl:", params));
              this.mAdspaceId.toString();
              stream = this.mHttpEngine.requestAd("http://adserver.example/a.htm", params);
            }
            readAdserverInfo(stream);
            if (!AdManager.customRefreshTime)
            {
              try
              {
                AdManager.refreshTime = Integer.valueOf(this.mRefTime.toString()).intValue();
              }
              catch (NumberFormatException e)
              {
                AdManager.refreshTime = AdManager.defaultRefreshTime;
              }
            }
            LogUtil.addLog("刷新时间为-->" + AdManager.refreshTime);
            // Text and HTML5 ads go straight to display. Image ads first load the cache list and
            // then go to EGetImgMaterial. Any other model is thrown as an error, so it ends in
            // failure message 2.
            if (AdModel.EAdTXT == this.mAdModel)
            {
              sendMessage(1, this.mTxtLnkText.toString());
            }
            else if ((AdModel.EAdJPG == this.mAdModel) || (AdModel.EAdPNG == this.mAdModel) || (AdModel.EAdGIF == this.mAdModel))
            {
              loadBannerImgList();
              setRecvAdStatus(RecvAdStatus.EGetImgMaterial);
            }
            else if ((AdModel.EAdHTML5 == this.mAdModel) || (AdModel.EAdIHTML5 == this.mAdModel))
            {
              sendMessage(1, this.mImgAddr.toString());
            }
            else
            {
              throw new XmlPullParserException("Invalidate mAdModel，可能因为不在广告定向区域，所以Banner广告位上现在没有可供展示的广告");
            }
            // The three track lists are filled from the fields of the response that was just
            // parsed.
            Utils.splitTrackUrl(this.mThdClkTrack.toString(), this.mThdClkTrackList);
            Utils.splitTrackUrl(this.mThdImpTrack.toString(), this.mThdImpTrackList);
            Utils.splitTrackUrl(this.mBtnThdClkTrack.toString(), this.mBtnThdClkTrackList);
          }
          catch (Exception e)
          {
            String message = Utils.concatString("Exceptions in onReceiveAd, err = ", e.toString());
            sendMessage(2, message);
            this.logger.debug(message);
            Log.e("IxriLixError", message);
            LogUtil.addLog("异常 onReceiveAd------------------>");
          }
          finally
          {
            this.mHttpEngine.closeStream(stream);
            this.logger.debug("-- onReceiveAd");
            LogUtil.addLog("结束 banner onReceiveAd");
          }
        }
        break;
      case EGetImgMaterial:
        loadImgMaterial();
        break;
      case ESendImpTrack:
        this.logger.debug("++ onSendImpTrack");
        LogUtil.addLog("开始发送印象数给AdServer-->2");
        try
        {
          String trackUrl = Utils.concatString(this.mReportBaseUrl.toString(), "2", ",0,0,0", setupMaParams());
          this.mHttpEngine.sendRequest(trackUrl);
          this.logger.debug(Utils.concatString("send ImpTrack to ", trackUrl));
        }
        catch (Exception e)
        {
          String message = Utils.concatString("Exceptions in onSendImpTrack, err = ", e.toString());
          this.logger.debug(message);
          Log.e("IxriLixError", message);
        }
        finally
        {
          // Moves to third-party impressions even when the main report failed.
          setRecvAdStatus(RecvAdStatus.ESendThdImpTrack);
          this.logger.debug("-- onSendImpTrack");
          LogUtil.addLog("结束发送印象数给AdServer");
        }
        break;
      case ESendThdImpTrack:
      {
        // Drains one URL per tick from the end of the list, going back into this state until the
        // list is empty.
        setRecvAdStatus(RecvAdStatus.EIdle);
        int size = this.mThdImpTrackList.size();
        this.logger.debug(Utils.concatString("++ onSendThdImpTrack, Size of list is ", size));
        if (size > 0)
        {
          try
          {
            String trackUrl = (String)this.mThdImpTrackList.get(size - 1);
            this.mThdImpTrackList.removeLast();
            this.mHttpEngine.sendRequest(trackUrl);
            this.logger.debug(Utils.concatString("send ThdImpTrack to ", trackUrl));
            LogUtil.addLog("开始发送第三方印象数");
          }
          catch (Exception e)
          {
            String message = Utils.concatString("Failed to onSendThdImpTrack, err = ", e.toString());
            this.logger.debug(message);
            Log.e("IxriLixError", message);
            LogUtil.addLog("异常 发送第三方印象数");
          }
          finally
          {
            setRecvAdStatus(RecvAdStatus.ESendThdImpTrack);
            LogUtil.addLog("结束发送第三方印象数");
          }
        }
        else if (AdManager.refreshTime != AdManager.refreshTimeOff)
        {
          sendMessage(3, "RefreshAd");
        }
        this.logger.debug("-- onSendThdImpTrack");
        break;
      }
      case ERefreshAd:
      {
        this.logger.debug("++ onRefreshAd");
        LogUtil.addLog("开始准备刷新banner");
        int delay = 30;
        try
        {
          delay = AdManager.refreshTime;
        }
        catch (Exception e)
        {
          delay = AdManager.defaultRefreshTime;
        }
        finally
        {
          try
          {
            LogUtil.addLog("刷新等待 " + delay + "秒");
            // Delays below AdManager.minRefreshTime are replaced with the default, not raised to
            // the minimum.
            if (delay < AdManager.minRefreshTime)
              delay = AdManager.defaultRefreshTime;
            // The delay is in seconds. mStop is not checked during this sleep, and an interrupt
            // cuts the wait short but still leads to the next request.
            Thread.sleep(delay * 1000);
          }
          catch (Exception e)
          {
          }
          finally
          {
            setRecvAdStatus(RecvAdStatus.EReceiveAd);
            this.logger.debug(Utils.concatString("-- onRefreshAd, delay = ", delay));
            LogUtil.addLog("结束准备刷新banner");
          }
        }
        break;
      }
      default:
        break;
      }
      try
      {
        Thread.sleep(50L);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  @Override
  protected final void setupAdspaceId()
  {
    // Cleared first, so that the id is replaced instead of appended.
    this.mAdspaceId.setLength(0);
    this.mAdspaceId.append(AdManager.getAdspaceId());
  }

  @Override
  protected final void writeFcParams(String params)
  {
    // Writes to the same file that readFcParams reads.
    writeFcParams(params, "ixrilixFC.fc");
  }
}
