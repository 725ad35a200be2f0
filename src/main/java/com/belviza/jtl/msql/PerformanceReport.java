/*
 * Feeds each sample into the inherited whole-run figures and into a LabelReport for its label
 * name, so the totals and the per-label figures share the same sample objects.
 */
package com.belviza.jtl.msql;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 所有样本的汇总, with one LabelReport per label in the order labels first appear.
 */
public class PerformanceReport extends LabelReport {
	/**
	 * LinkedHashMap keeps labels in first-seen order.
	 */
	private Map<String, LabelReport> labels = new LinkedHashMap<String, LabelReport>();

	public PerformanceReport() {
		super(null);
	}

	public void addSample(HttpSample sample, String status) {
		add(sample);
		LabelReport label = labels.get(sample.name);
		if (label == null) {
			label = new LabelReport(sample.name);
			labels.put(sample.name, label);
		}
		label.add(sample);
	}

	public Map<String, LabelReport> getLabelReport() {
		return labels;
	}

	public int getTotal() {
		return size();
	}
}
