/*
 * Keeps a page index starting at 1 and a list of entries; clone is shallow, so a copy shares the
 * same list.
 */
package com.dorlavo.momark.model;

import java.util.ArrayList;
import java.util.List;

public class AdList implements Cloneable {

	//广告页索引
	private int pageIndex = 1;
	//广告列表信息
	private List entries = new ArrayList();
	//复制对象
	@Override
	public Object clone() {
		AdList copy = null;
		try {
			copy = (AdList) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}
}
