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
	private int errors = 0;

	public LabelReport(String label) {
		this.label = label;
	}

	void add(Sample sample) {
		samples.add(sample);
		if (sample instanceof HttpSample && !((HttpSample) sample).successful) {
			errors++;
		}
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

	/** Share of unsuccessful samples, 0..1. */
	public double errorPercent() {
		return size() == 0 ? 0 : (double) errors / size();
	}

	/** Earliest sample timestamp in ms; samples may be out of time order. */
	public long getStart() {
		long first = Long.MAX_VALUE;
		for (Sample s : samples) {
			first = Math.min(first, s.date.getTime());
		}
		return first;
	}

	/** Latest sample timestamp in ms. */
	public long getEnd() {
		long last = Long.MIN_VALUE;
		for (Sample s : samples) {
			last = Math.max(last, s.date.getTime());
		}
		return last;
	}

	/** Ms from the earliest sample's timestamp to the latest's. */
	public long getRunTime() {
		return size() == 0 ? 0 : getEnd() - getStart();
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
