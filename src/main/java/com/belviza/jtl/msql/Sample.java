package com.belviza.jtl.msql;

import java.util.Date;

/**
 * 一个样本: start time and elapsed ms.
 */
public class Sample {
	public Date date;
	public long duration;
}
