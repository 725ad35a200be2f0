package com.belviza.jtl.msql;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 所有样本的汇总, with one LabelReport per label in the order labels first appear.
 */
public class PerformanceReport extends LabelReport {
	private Map<String, LabelReport> labels = new LinkedHashMap<String, LabelReport>();
	private int errors = 0;

	public PerformanceReport() {
		super(null);
	}

	public void addSample(HttpSample sample, String status) {
		add(sample);
		if (!sample.successful) {
			errors++;
		}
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

	/** Share of unsuccessful samples, 0..1. */
	public double errorPercent() {
		return size() == 0 ? 0 : (double) errors / size();
	}

	/** Ms from the first sample's timestamp to the last's. */
	public long getRunTime() {
		if (size() == 0) {
			return 0;
		}
		return getSamples().get(size() - 1).date.getTime() - getSamples().get(0).date.getTime();
	}
}
