/*
 * Checks the JTL import against a live MySQL and the report arithmetic in memory. The import test
 * registers a RUNNING case and writes a CSV with a quoted URL that contains a comma, out-of-order
 * timestamps, a non-ASCII label and a short last row. It then runs JtlToMysql.main and reads back
 * the case row, the run summary found by file name, and the per-label rows linked to it through
 * flag_id.
 */
package com.belviza.jtl.msql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JtlToMysqlTest {
	static final long T = 1766484000000L;

	@TempDir
	Path dir;

	/**
	 * Uses the default time zone, the same one the stored create_date and end_date are expected to
	 * match.
	 */
	static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	@Test
	public void importsJtlIntoMysql() throws Exception {
		String caseID = "t" + System.nanoTime();
		DBHelper db = new DBHelper("insert into at_jmeter_case(id, status) values(?, 'RUNNING')");
		db.pst.setString(1, caseID);
		db.pst.executeUpdate();
		db.close();
		Path jtl = dir.resolve("e2e_run.jtl");
		Files.writeString(jtl, "timeStamp,elapsed,label,responseCode,threadName,success,URL\n"
				+ (T) + ",100,Login,200,t1,true,http://h/login\n"
				+ (T + 500) + ",50,Search,200,t1,true,\"http://h/s?q=a,b\"\n"
				+ (T + 1000) + ",200,Login,200,t1,true,http://h/login\n"
				+ (T + 1500) + ",150,Search,500,t1,false,\"http://h/s?q=a,b\"\n"
				+ (T + 3000) + ",400,Login,200,t1,true,http://h/login\n"
				+ (T + 2000) + ",300,Login,200,t1,true,http://h/login\n"
				+ (T + 4500) + ",250,Search,200,t1,true,http://h/s\n"
				+ (T + 2500) + ",80,Zahlung ü 登录,200,t1,true,http://h/z\n"
				+ (T + 5000) + ",10,Login\n");

		JtlToMysql.main(new String[] { jtl.toString(), caseID });

		db = new DBHelper("select status, samples, duration from at_jmeter_case where id=?");
		db.pst.setString(1, caseID);
		ResultSet rs = db.pst.executeQuery();
		rs.next();
		// Expects 8 samples, so the three-field row is not imported, and a duration of 4, which is
		// the 4500 ms run time in whole seconds.
		assertEquals("FINISH 8 4", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		db.close();

		db = new DBHelper("select id, samples, average, median, per_line_90, min, max, duration, create_date, end_date"
				+ " from at_jmeter_summer_result where lable=? and flag_id=0 order by id desc");
		db.pst.setString(1, "e2e_run");
		rs = db.pst.executeQuery();
		rs.next();
		int id = rs.getInt(1);
		// Average 191 is 1530/8 truncated; in the sorted list 50,80,100,150,200,250,300,400 the
		// median has rank ceil(4) = 4, giving 150, and the 90th percentile has rank ceil(7.2) = 8,
		// giving 400.
		assertEquals("8 191 150 400 50 400 4 " + date(T) + " " + date(T + 4500), row(rs, 2, 10));
		db.close();

		db = new DBHelper("select lable, samples, average, median, per_line_90, per_line_99, min, max, error_per, TPS, duration,"
				+ " create_date, end_date from at_jmeter_summer_result where flag_id=? order by id");
		db.pst.setInt(1, id);
		rs = db.pst.executeQuery();
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			rows.add(row(rs, 1, 13));
		}
		db.close();
		// Login spans 3000 ms, so TPS is 4/3 and duration is 3. Search has one failure in three,
		// giving 33.3 error_per, and 3 samples over 4000 ms give TPS 0.75. The lone label has zero
		// run time and TPS 0.
		assertEquals(List.of(
				"Login 4 250 200 400 400 100 400 0 " + 4 / 3.0 + " 3 " + date(T) + " " + date(T + 3000),
				"Search 3 150 150 250 250 50 250 " + 1 / 3.0 * 100 + " 0.75 4 " + date(T + 500) + " " + date(T + 4500),
				"Zahlung ü 登录 1 80 80 80 80 80 80 0 0 0 " + date(T + 2500) + " " + date(T + 2500)), rows);
	}

	static String row(ResultSet rs, int from, int to) throws Exception {
		StringBuilder s = new StringBuilder(rs.getString(from));
		for (int i = from + 1; i <= to; i++) {
			s.append(" ").append(rs.getString(i));
		}
		// Drops .0 from whole-number decimal values, both mid-string and at the end, so 250.0
		// compares as 250.
		return s.toString().replace(".0 ", " ").replaceAll(" (\\S+)\\.0$", " $1");
	}

	static HttpSample sample(String label, long at, long elapsed, boolean ok) {
		HttpSample s = new HttpSample();
		s.setName(label);
		s.setDate(new Date(at));
		s.setDuration(elapsed);
		s.setSuccessful(ok);
		return s;
	}

	@Test
	public void linesUseNearestRank() {
		LabelReport r = new LabelReport("x");
		// These are 1..10 unsorted: the average is 55/10 = 5, the 90th percentile is rank 9,
		// giving 9, the 95th and 99th round up to rank 10, and rank 0 is clamped to 1 for the
		// minimum.
		for (long d : new long[] { 7, 3, 10, 1, 5, 9, 2, 8, 6, 4 }) {
			r.add(sample("x", T, d, true));
		}
		assertEquals(List.of(5L, 5L, 9L, 10L, 10L, 1L, 10L),
				List.of(r.getAverage(), r.getMedian(), r.get90Line(), r.get95line(), r.get99line(), r.getMin(), r.getMax()));
	}

	@Test
	public void errorShareRunTimeAndLabelOrder() {
		PerformanceReport r = new PerformanceReport();
		r.addSample(sample("b", T, 10, true), "Success");
		r.addSample(sample("a", T + 400, 10, false), "Success");
		r.addSample(sample("b", T + 1000, 10, true), "Success");
		r.addSample(sample("b", T + 700, 10, true), "Success");
		// One failing sample out of four gives 0.25; the run time spans T to T+1000 even though
		// T+700 arrives last.
		assertEquals(0.25, r.errorPercent());
		assertEquals(1000, r.getRunTime());
		assertEquals(List.of("b", "a"), new ArrayList<String>(r.getLabelReport().keySet()));
		assertEquals(3, r.getLabelReport().get("b").size());
	}

	@Test
	public void readHeaderConsumesOnlyTheHeaderLine() throws Exception {
		BufferedReader reader = new BufferedReader(new StringReader("timeStamp,elapsed,label\n1,2,x\n"));
		new JtlToMysql().readHeader(reader);
		assertEquals("1,2,x", reader.readLine());
	}
}
