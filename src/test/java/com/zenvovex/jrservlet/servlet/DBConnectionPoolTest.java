/*
 * Tests the connection pool that JRServlet init builds from the test configuration. Two
 * connections taken together are distinct, released ones follow minConnect, and destroying the
 * servlet closes the idle connection and clears the singleton. A maxConnect of 0 makes
 * getConnection throw an SQLException.
 */
package com.zenvovex.jrservlet.servlet;

import static org.junit.Assert.*;

import com.zenvovex.jrservlet.TestWebApp;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.Rule;
import org.junit.Test;

public class DBConnectionPoolTest {
	@Rule
	public TestWebApp app = new TestWebApp();

	@Test
	public void handsOutTakesBackAndDestroyReleasesAll() throws Exception {
		DBConnectionPool pool = DBConnectionPool.getInstance();
		Connection first = pool.getConnection();
		Connection second = pool.getConnection();
		assertNotSame(first, second);
		// Above minConnect (1) a returned connection is closed; at it, kept for the next caller.
		pool.releaseConnection(second);
		assertTrue(second.isClosed());
		pool.releaseConnection(first);
		assertSame(first, pool.getConnection());
		pool.releaseConnection(first);
		app.servlet.destroy();
		assertTrue(first.isClosed());
		assertNull(DBConnectionPool.getInstance());
	}

	@Test
	public void maxConnectZeroRefuses() throws Exception {
		// Changed on the live configuration after the pool exists; getConnection still refuses.
		app.config.setMaxConnect(0);
		try {
			DBConnectionPool.getInstance().getConnection();
			fail();
		} catch (SQLException e) {
			assertEquals("Can not setting connect max=0 ", e.getMessage());
		}
	}
}
