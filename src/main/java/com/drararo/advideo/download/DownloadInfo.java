/*
 * Plain holder for a download's stored fields, which DownloadTask's package constructor copies; a
 * totalSize of -1 means the size is unknown.
 */
package com.drararo.advideo.download;

class DownloadInfo
{
  public String path;
  public String url;
  public int state;
  public int flags;
  public int totalSize = -1;
  public int mode;
  public String mimeType;
  public String eTag;

  @Override
  public String toString()
  {
    return "[" + this.url + " " + this.path + " " + this.state + " " + this.flags + " " + this.totalSize + "]";
  }
}
