/*
 * Integration tests for ATFDic.GetData against a live MySQL at_dict table and Redis on port 26379.
 * They expect a first read to cache the MySQL value under prefix_key, and later reads to keep
 * returning that cached value after MySQL changes. A missing key should give "mysql Error" with
 * nothing cached, and an unreachable redis.host should give "Data Error".
 */
package com.belviza.atf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.belviza.jtl.msql.DBHelper;

import redis.clients.jedis.Jedis;

public class ATFDicTest {

	static void sql(String sql, String... values) throws Exception {
		DBHelper db = new DBHelper(sql);
		for (int i = 0; i < values.length; i++) {
			db.pst.setString(i + 1, values[i]);
		}
		db.pst.executeUpdate();
		db.close();
	}

	static Jedis redis() {
		Jedis jedis = new Jedis("127.0.0.1", 26379, 5000);
		jedis.auth("REDIS_PASSWORD");
		return jedis;
	}

	@Test
	public void readsMysqlThenCachesInRedis() throws Exception {
		System.setProperty("redis.host", "127.0.0.1");
		// The nanoTime suffix keeps each run's key unused in both stores.
		String key = "k" + System.nanoTime();
		Jedis jedis = redis();
		jedis.del("ATF_validation_" + key, "ATF_validation_missing" + key);
		sql("insert into at_dict(dictKey, dictEnv, dictValue) values(?, ?, ?)", key, "validation", "v1");

		assertEquals("v1", ATFDic.GetData("ATF_validation", key));
		assertEquals("v1", jedis.get("ATF_validation_" + key));
		sql("update at_dict set dictValue=? where dictKey=?", "v2", key);
		assertEquals("v1", ATFDic.GetData("ATF_validation", key));

		assertEquals("mysql Error", ATFDic.GetData("ATF_validation", "missing" + key));
		assertEquals(null, jedis.get("ATF_validation_missing" + key));
		jedis.close();
	}

	@Test
	public void redisDownGivesDataError() {
		System.setProperty("redis.host", "127.0.0.2");
		try {
			assertEquals("Data Error", ATFDic.GetData("ATF_validation", "any"));
		} finally {
			// Restores the host so later tests reach Redis again.
			System.setProperty("redis.host", "127.0.0.1");
		}
	}
}
