package com.belviza.jtl.msql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个label的样本 and their elapsed-time figures.
 */
public class LabelReport {
	private String label;
	private List<Sample> samples = new ArrayList<Sample>();

	public LabelReport(String label) {
		this.label = label;
	}

	void add(Sample sample) {
		samples.add(sample);
	}

	public String getLabel() {
		return label;
	}

	/** Samples in file order. */
	public List<Sample> getSamples() {
		return samples;
	}

	public int size() {
		return samples.size();
	}

	public long getAverage() {
		long sum = 0;
		for (Sample s : samples) {
			sum += s.duration;
		}
		return samples.isEmpty() ? 0 : sum / samples.size();
	}

	public long getMedian() {
		return line(50);
	}

	public long get90Line() {
		return line(90);
	}

	public long get95line() {
		return line(95);
	}

	public long get99line() {
		return line(99);
	}

	public long getMin() {
		return line(0);
	}

	public long getMax() {
		return line(100);
	}

	/** Nearest rank: the smallest elapsed time that percent % of the samples do not exceed. */
	private long line(int percent) {
		if (samples.isEmpty()) {
			return 0;
		}
		List<Long> sorted = new ArrayList<Long>();
		for (Sample s : samples) {
			sorted.add(s.duration);
		}
		Collections.sort(sorted);
		int rank = (int) Math.ceil(percent / 100.0 * sorted.size());
		return sorted.get(Math.max(rank, 1) - 1);
	}
}
