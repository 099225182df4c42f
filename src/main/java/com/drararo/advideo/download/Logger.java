package com.drararo.advideo.download;

public class Logger
{
  // Logging is disabled; messages are discarded.
  protected static void log(String message)
  {
  }
}
