package com.belviza.jtl.msql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 数据库连接: opens a connection and prepares one statement into pst.
 * Settings: system properties db.url, db.user, db.password.
 */
public class DBHelper {
	public static final String url = System.getProperty("db.url", "jdbc:mysql://localhost:3306/test");
	public static final String user = System.getProperty("db.user", "root");
	public static final String password = System.getProperty("db.password", "");

	public Connection conn = null;
	public PreparedStatement pst = null;

	public DBHelper(String sql) throws SQLException {
		conn = DriverManager.getConnection(url, user, password);
		pst = conn.prepareStatement(sql);
	}

	public void close() throws SQLException {
		pst.close();
		conn.close();
	}
}
