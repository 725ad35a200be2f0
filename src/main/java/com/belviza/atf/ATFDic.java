package com.belviza.atf;

import com.belviza.jtl.msql.DBHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

import redis.clients.jedis.Jedis;

/**
 * Looks up an ATF dictionary value for an environment, reading Redis first and falling back to
 * MySQL.
 */
public class ATFDic {
	//1.获取ATF字典的相关值 key:执行环境_字典 value:字典值，通过Redis中间件、mysql获取相关的数据
	public final static String GetData(String env,String key) {
		
		try {
			//redis连接
			Jedis jredis= new Jedis(System.getProperty("redis.host", "203.0.113.10"), 26379,5000);
			jredis.auth("REDIS_PASSWORD");
			//获取redis中额数据 key是env_key, value是dictvalue
			String redisValue = jredis.get(env+"_"+key);
			// MySQL is queried only on a Redis miss; a value found there is then written back under the
			// same env_key.
			if(redisValue==null) {
				//redis如果没有数据，则从mysql中查，并附值给redisvalue
				String DBEVN = env.replace("ATF_", "").trim();
				String sql ="select dictValue from at_dict where dictKey=? and dictEnv=?";
				try {	
					DBHelper db = new DBHelper(sql);
					db.pst.setString(1, key);
					db.pst.setString(2, DBEVN);
					ResultSet rs = db.pst.executeQuery();
					rs.next();	
					try {
						redisValue = String.valueOf(rs.getString(1));
					}catch(Exception ex) {
						redisValue ="mysql Error";
					}
					
					//设置redis数据
					if(!redisValue.equals("mysql Error")) {
						jredis.set(env+"_"+key, redisValue);
					}
					db.close();	
				} catch (SQLException e) {
					e.printStackTrace();
					redisValue ="mysql Error";
				}		
			}
			jredis.quit();//关闭链接
			return redisValue;
		}catch (Exception ex) {
			// Failures return marker strings instead of throwing.
			return "Data Error";
		}
	}
	
	public static void main(String args[]) {
		System.out.println(GetData("ATF_validation", "mysql_rds_driver_url"));
	}
}
