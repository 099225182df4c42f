/*
 * Counts ad displays with a rate that starts at 1; record adds to the count, so 2 followed by
 * record(3) gives 5, while setCount replaces it.
 */
package com.dorlavo.momark.model;

public class AdStat implements Cloneable {

	//广告统计信息
	
	//广告展示统计量
	private int count;
	//展示比率
	private int rate=1;
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	//克隆方法
	@Override
	public Object clone() {
		AdStat copy = null;
		try {
			copy = (AdStat) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}
	//记录展示次数
	public void record(int count) {
		this.count += count;
	}
	//获取比率
	public int getRate() {
		return rate;
	}
	public void setRate(int rate) {
		this.rate = rate;
	}
}
