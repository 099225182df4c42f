/*
 * Adds convenience logging on top of LogHelper: messages go to logcat at info level and, when
 * fileLogging is true, are also appended to a size-capped text file on external storage.
 * fileLogging starts false and, being private, only this class can change it.
 */
package com.dorlavo.momark.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log出功能,继承LogHelper.
 */
public class Logger extends LogHelper{
	private static boolean fileLogging = false;
	private static File logDir;
	private static File logFile;
	
	private static String timestamp()
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		Date curDate    = new Date(System.currentTimeMillis());
		String str = simpleDateFormat.format(curDate);
		str+="\t";
		return str;
	}
	
	public static void log(String s) {
		log(2,s); // info level
		if (fileLogging)
			writeToFile(s);
	}
	
	public static void logException(String tips,Throwable e)
	{
		if(e!=null)
		{
			// Prints to stderr regardless of enabled; the copy captured next is logged through
			// log.
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);			String excepStr = sw.toString();
			Logger.log(tips + excepStr);
		}
	}

	public static void writeToFile(String s)
	{
		FileWriter fw = null;
		try
		{
			logDir = new File("/sdcard/log");
			logDir.mkdirs();
			logFile = new File("/sdcard/log/LogInfo.txt");
			if (!logFile.exists()){
				Log.d("file", "file not exist");
				logFile.createNewFile();
			}
			
			//Start a fresh log file once it exceeds 1 MB
			int size=1024 * 1024;
			// Above 1 MiB (1048576 bytes) the file is deleted and recreated, so old lines are
			// discarded rather than kept in a second file.
			if (logFile.length()>size){
				logFile.delete();
				logFile.createNewFile();
			}
			fw = new FileWriter(logFile, true);
			// Each line is the timestamp, a tab, the shared tag and the message; writeToFile
			// itself ignores both enabled and fileLogging.
			s = Logger.timestamp() +tag+s+"\n";
			fw.append(s); 
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static void logPair(String tag, String s)
	{
		// The file line uses the shared tag, not the tag passed here.
		info(tag, s);
		if (fileLogging)
			writeToFile(s);
	}

}
