/*
 * Downloads one URL into a ".tmp" file next to the target and renames it to the target once the
 * body has been read. The work is driven by status callbacks from an HttpConnection. Setup sets a
 * Range header, starting at the temporary file's length in mode 1 and at zero otherwise, and
 * registers the task as the callback. A 200 status then streams the body through writeToFile.
 * Errors go to onError, which retries through recoverDownload with a fresh connection before
 * giving up with state 5. Every state change passes through setState, which persists or resets the
 * task through the DownloadManager singleton and notifies the listener.
 */
package com.drararo.advideo.download;

import android.content.Context;
import android.util.Log;

import com.drararo.advideo.network.DownloadCallback;
import com.drararo.advideo.network.HttpConnection;
import com.drararo.advideo.network.AbstractConnection;
import com.drararo.advideo.network.HttpUrl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

public class DownloadTask implements DownloadCallback
{
  private File file;
  private String url;
  private int state;
  /**
   * Total size in bytes; it stays -1 until it comes from a stored record or from the Content-Range
   * header that getTotalSize parses.
   */
  private int fileSize;
  /**
   * Bytes written so far, counted from the resume offset that setRangeHeader sets rather than from
   * the start of the current connection.
   */
  private int downloadSize;
  private int retryCount;
  private int maxRetries = 3;
  private BufferedInputStream stream;
  private AbstractConnection connection;
  private Object tag;
  private DownloadListener listener;
  private DownloadManager taskManager;
  private Exception error;
  private int mode;
  private String eTag = "";
  private String mimeType = "";

  /**
   * Rebuilds a task from a stored record without opening a connection. getTotalSize therefore
   * returns the stored size, and downloadSize stays 0 until resume reaches recoverDownload, which
   * creates the connection and the Range header.
   */
  DownloadTask(Context context, DownloadInfo info)
  {
    this.url = info.url;
    this.file = new File(info.path);
    this.fileSize = info.totalSize;
    this.state = info.state;
    this.mode = info.mode;
    this.mimeType = info.mimeType;
    this.eTag = info.eTag;
    this.taskManager = DownloadManager.getInstance();
  }

  public DownloadTask(String urlString, File downloadFile, int aMode){
    this.file = downloadFile;
    this.url = urlString;
    this.mode = aMode;

    this.fileSize = -1;

    this.state = 0;
    this.connection = new HttpConnection(DownloadManager.getInstance().context, new HttpUrl(this.url));
    setRangeHeader();
    connect();
  }

  public void setMaxRetries(int maxRetries)
  {
    this.maxRetries = maxRetries;
  }

  /**
   * Reached from onStatusChanged on a 200 status; any Exception raised inside is caught and passed
   * to onError instead of propagating to the connection.
   */
  private void writeToFile(InputStream inputStream)
  {
    Logger.log("---------writeFile-----------------");
    // A retry replaces this.connection, so the one read here is the one closed at the end.
    AbstractConnection connection = this.connection;
    RandomAccessFile dest = null;
    try {
      File tempFile = new File(this.file.getAbsolutePath() + ".tmp");
      // Mode "rw" keeps the existing bytes, so a resume can append; outside mode 1, writing starts
      // at offset 0 and overwrites the old content.
      dest = new RandomAccessFile(tempFile, "rw");
      // Mode 1 resumes from the existing temporary file.
      if (this.mode == 1)
      {
        String accept = (String)this.connection.getHeaders().get("Accept-Ranges");
        // equalsIgnoreCase returns false for a missing header, so a server that omits
        // Accept-Ranges also ends up in onError and is retried.
        if (!"bytes".equalsIgnoreCase(accept))
        {
          throw new RuntimeException("服务器出错，重新下载!");
        }

        if ((this.eTag != null) && (this.eTag.length() != 0) && (!this.eTag.equals(this.connection.getHeaders().get("ETag"))))
        {
          // Deleting the temporary file and clearing eTag makes the retry's Range header start at
          // bytes=0-, because downloadedBytes then reports 0.
          deleteTempFile();
          this.eTag = "";
          throw new RuntimeException("服务器中文件eTag发生变化，重新下载!");
        }

        String start = (String)this.connection.getHeaders().get("Content-Range");
        if (start != null)
        {
          // Takes the start offset after the 6-character prefix: "bytes 100-199/200" becomes
          // "100-199/200", and splitting on - or / gives "100", which must equal the temporary
          // file's length.
          String downloadStart = start.substring(6).split("[-/]")[0];
          int fileStart = Integer.valueOf(downloadStart).intValue();
          if (fileStart != dest.length()) {
            Logger.log("网络返回断点数据不正确");
            throw new RuntimeException("网络返回断点数据不正确");
          }
          Logger.log("raf.length : "+dest.length());
          dest.seek(dest.length());
        }

      }

      // Records the server's ETag and persists the task when no tag is stored or the stored one
      // differs, so a later resume can detect a changed file; in mode 1 a differing stored tag has
      // already thrown above.
      if ((this.eTag == null) || (this.eTag.length() == 0) || (!this.eTag.equals(this.connection.getHeaders().get("ETag"))))
      {
        this.eTag = ((String)this.connection.getHeaders().get("ETag"));
        this.taskManager.updateTask(this);
      }

      Logger.log("-----------------totalsize == " + getTotalSize() + ", downloadsize == " + this.downloadSize);
      Logger.log("url------------ " + this.connection.getRequest().getUrl());
      Logger.log("----------------download mode == " + this.mode);

      byte[] bytes = new byte[4096];

      int count;
      // Each chunk of up to 4096 bytes is written and added to downloadSize, then the listener is
      // told that chunk's byte count, and then the manager is notified.
      while ((count = inputStream.read(bytes)) != -1 ) {
        dest.write(bytes, 0, count);
        this.downloadSize += count;
        if (this.listener != null) {
          this.listener.onProgress(this, count);
        }
        this.taskManager.notifyProgress(this);
      }
      // The loop ends only when read returns -1, so the rename is always followed by state 4; an
      // exception skips both.
      tempFile.renameTo(this.file);

      if (count == -1) {
        setState(4);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      onError(e);
    }
    finally {
      try {
        if (dest != null) {
          dest.close();
        }
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      connection.close();
    }
  }

  /**
   * The post-increment compares the old count: with maxRetries 3, errors one to three each call
   * recoverDownload, and the fourth stores the exception, zeroes the counter and sets state 5.
   */
  private void onError(Exception exception)
  {
    if (this.retryCount++ < this.maxRetries)
    {
      recoverDownload();
    }
    else
    {
      this.retryCount = 0;
      this.error = exception;
      setState(5);
    }
  }

  /**
   * Keeps downloadSize equal to the requested offset: in mode 1 a 1000-byte temporary file gives
   * "bytes=1000-" and downloadSize 1000 (the long length is cast to int), while other modes
   * request from 0.
   */
  private void setRangeHeader()
  {
    if (this.connection != null)
    {
      if (this.mode == 1)
      {
        long start = downloadedBytes();
        this.downloadSize = (int)start;
        String header = "bytes=" + start + "-";

        Logger.log(header);
        this.connection.getRequest().putHeader("Range", header);
      }
      else
      {
        this.connection.getRequest().putHeader("Range", "bytes=0-");
        this.downloadSize = 0;
      }
    }
  }

  private void connect() {
    this.connection.setCallback(this);
    this.taskManager = DownloadManager.getInstance();
  }

  /**
   * Clears any stored error and moves to state 1, which persists the task, before handing the task
   * to the manager's restartTask.
   */
  private void recoverDownload()
  {
    Logger.log("recoverDownload-------------");
    // Each retry needs a fresh connection because writeToFile closes the old one in its finally
    // block; that closing is no longer this task's news. A task read back from the database has none yet.
    if (this.connection != null) this.connection.setCallback(null);
    this.connection = new HttpConnection(DownloadManager.getInstance().context, new HttpUrl(this.url));
    this.connection.setCallback(this);
    setRangeHeader();
    this.error = null;
    setState(1);
    this.taskManager.restartTask(this);
  }

  private long downloadedBytes()
  {
    File file = new File(this.file.getAbsoluteFile() + ".tmp");
    if (file.exists()) {
      return file.isFile() ? file.length() : 0L;
    }
    return 0L;
  }

  private void deleteTempFile() {
    File file = new File(this.file.getAbsoluteFile() + ".tmp");
    if (file.exists() && file.isFile()) file.delete();
  }

  public AbstractConnection getConnection() {
    return this.connection;
  }

  /**
   * Acts only while the task is in state 1 or 2 and ignores callbacks in any other state. Statuses
   * -4 and -3 store the connection's exception and set state 5 without a retry, 200 streams the
   * body, -2 is ignored, and any other status closes the response.
   */
  @Override
  public void onStatusChanged(AbstractConnection response, int state) {
    switch (this.state)
    {
    case 0:
    case 3:
    case 4:
    case 5:
    default:
      break;
    case 1:
    case 2:
      switch (state) {
      case -4:
      case -3:
        Logger.log("onHttpConnectionStatusChanged----------released . nonetwork");
        this.error = response.getException();
        setState(5);
        break;
      case 200:
        setState(2);

        this.mimeType = response.getContentType();
        InputStream inputStream = response.getInputStream();
        this.stream = new BufferedInputStream(inputStream, 4096);
        // Clearing fileSize first makes getTotalSize parse this response's Content-Range instead
        // of returning a size from an earlier record.
        this.fileSize = -1;
        this.fileSize = getTotalSize();
        writeToFile(this.stream);
        break;
      case -2:
        break;
      default:
        response.close();
      }
      break;
    }
  }

  public void setListener(DownloadListener listener) {
    this.listener = listener;
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }

  public File getFile() {
    return this.file;
  }

  /**
   * Repeating the current state is a no-op, so listeners are not notified twice. States 4 and 5
   * either reset the task or persist it, depending on the manager's isPaused/isRunning.
   */
  void setState(int state) {
    Logger.log("DownloadTask.java setState() " + state);
    if (state == this.state)
      return;
    this.state = state;
    if (state != 4) {
      if (state == 5) {
        if (this.taskManager.isRunning()) {
          reset();
        }
        else {
          this.taskManager.updateTask(this);
        }
      }
      else {
        this.taskManager.updateTask(this);
      }
    }
    else if (this.taskManager.isPaused()){
      reset();
    }
    else{
      this.taskManager.updateTask(this);
    }

    // When setState(4) or setState(5) resets the task, the nested setState(0) notifies first, so
    // listeners see 0 and then the requested state, while getState already returns 0.
    if (this.listener != null) this.listener.onStateChanged(this, state);
    this.taskManager.notifyProgress(this);
  }

  public int getMode()
  {
    return this.mode;
  }

  public String getMimeType() {
    return this.mimeType;
  }

  public String getETag() {
    return this.eTag;
  }

  @Override
  public int hashCode() {
    return this.url.hashCode() & this.file.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    if ((other instanceof DownloadTask)) {
      DownloadTask task = (DownloadTask)other;
      String url = getUrl();
      return (url != null) && (this.file != null) && (url.equals(task.getUrl())) && (this.file.equals(task.getFile()));
    }
    return false;
  }

  public Exception getError() {
    return this.error;
  }

  /**
   * Sets state 4 at once if the target file already exists. Otherwise only a task in state 0 goes
   * on. If the manager already holds a matching task, that task is left alone in states 0 to 2. In
   * states 3 or 5 it takes over this task's listener and tag and resumes. In state 4 it is dropped
   * from the list and the records, and this task replaces it.
   */
  public void start()
  {
    Logger.log("downloadtask start ....");
    if (fileExists()){
      setState(4);
    }
    else {
      switch (this.state) {
      case 0:
        if (this.file != null) {
          if (this.taskManager.hasTask(this)) {
            DownloadTask hasTask = this.taskManager.findTask(this);
            int state = hasTask.getState();
            Log.d("android__log", "the task has in the tasklist with state == " + state);
            switch (state) {
            case 2:
              Logger.log("task has runing , ignore download !-----------");
              break;
            case 0:
            case 1:
              Logger.log("task has runing , ignore download !-----------");
              break;
            case 5:
            case 3:
              hasTask.setListener(this.listener);
              hasTask.setTag(this.tag);
              hasTask.resume();
              break;
            case 4:
              this.taskManager.getTasks().remove(hasTask);
              this.taskManager.deleteRecord(hasTask);
              setState(1);
              this.taskManager.addTask(this);
            }

          }
          else
          {
            setState(1);
            this.taskManager.addTask(this);
          }
        }
        break;
      }
    }
  }

  /**
   * Only states 3 and 5 restart the download; every other state is left unchanged.
   */
  public void resume() {
    Logger.log("task resume......" + this.state);
    switch (this.state) {
    case 1:
    case 2:
      break;
    case 4:
    default:
      break;
    case 3:
    case 5:
      recoverDownload();
    }
  }

  /**
   * setState(0) runs before removeTask, so updateTask and the listeners see state 0 first.
   */
  public void reset() {
    setState(0);
    this.taskManager.removeTask(this);
  }

  public int getState() {
    return this.state;
  }

  /**
   * Parses the total only while fileSize is -1 and the connection reported 200, taking the text
   * after the last slash: "bytes 100-199/200" yields 200. A total above Integer.MAX_VALUE makes
   * Integer.valueOf throw NumberFormatException.
   */
  public int getTotalSize() {
    if (this.connection == null) {
      return this.fileSize;
    }

    if ((this.fileSize == -1) && (this.connection.getStatusCode() == 200)) {
      Map headers = this.connection.getHeaders();
      if (headers != null) {
        String contentRange = (String)headers.get("Content-Range");
        if (contentRange != null) {
          String fileSizeStr = contentRange.substring(contentRange.lastIndexOf("/") + 1).trim();
          this.fileSize = Integer.valueOf(fileSizeStr).intValue();
        }
      }
    }

    return this.fileSize;
  }

  public int getDownloadSize()
  {
    return this.downloadSize;
  }

  public String getUrl() {
    return this.url;
  }

  public Object getTag() {
    return this.tag;
  }

  public boolean fileExists()
  {
    if (this.file != null) {
      return this.file.exists();
    }
    return false;
  }

  @Override
  public String toString() {
    return "[" + getUrl() + " " + this.file + " " + this.state + " " + this.downloadSize + " " + this.fileSize + "]";
  }
}
