/*
 * Holds a tag, a label, and start and end indexes that default to -1.
 */
package com.drararo.advideo;

class ReportInfo{
	int startIndex=-1;
	int endIndex =-1;
	String tag="";
	String label="";
}
