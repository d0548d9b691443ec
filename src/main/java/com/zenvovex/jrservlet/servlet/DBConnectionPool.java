/*
 * Keeps one shared stack of JDBC connections configured by DesignConfig; getInstance with a config
 * builds it once, pre-filling the minimum when JDBC is defined, and later calls ignore the
 * argument. getConnection pops a connection, opening one when the stack is empty and fewer than
 * the maximum are out, else polling until one returns; releaseConnection pushes it back or closes
 * it. Both lock the interned "sync" literal and share the checked-out count and the waiting flag.
 */
package com.zenvovex.jrservlet.servlet;

import com.zenvovex.jrservlet.config.DesignConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Stack;

import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBConnectionPool {
	
	private Log log;
	
	private static DBConnectionPool _MyInstance = null;
	private Stack _ConnectionPool;
	private DesignConfig _DesignConfig;
	/**
	 * Connections handed out and not yet returned.
	 */
	private int _ConnectCount;
	/**
	 * True while a getConnection caller is waiting for an empty stack to refill.
	 */
	private boolean _WaitRoom;
	
	public synchronized static DBConnectionPool getInstance(DesignConfig designConfig) throws SQLException{
		if (_MyInstance == null ) {
			_MyInstance = new DBConnectionPool(designConfig);
		}
		return _MyInstance;
	}
	
	public synchronized static DBConnectionPool getInstance(){
		return _MyInstance;
	}
	
	private DBConnectionPool(DesignConfig designConfig) throws SQLException {
		log = LogFactory.getLog(DBConnectionPool.class);
		
		_ConnectCount = 0;
		_WaitRoom = false;
		_DesignConfig = designConfig;
		_ConnectionPool = new Stack();
		
		if (!_DesignConfig.isJdbcDefine()){
			return;
		}
			
	    //Fill the pool with the minimum number of connections
	    for (int cnt = 0; cnt < _DesignConfig.getMinConnect(); cnt++) {
	    	_ConnectionPool.push(newConnection());
	    }
		log.info("Connection getting.....");
	}
		
	public void releaseConnection(Connection con) {
		// The same lock as getConnection, whose wait lets this run while a caller waits.
		String sync = "sync";
		synchronized(sync) {
		if (_WaitRoom) {
			_ConnectionPool.push(con);
			_ConnectCount--;
		}else{
				
			// Checked before decrementing: with minimum 2, a release at count 3 closes the
			// connection, while a release at count 2 pools it.
			if (_ConnectCount > _DesignConfig.getMinConnect()){
				try {
					con.close();
				} catch (SQLException e) {
				}
				con = null;
			}else{
				_ConnectionPool.push(con);
			}
			_ConnectCount--;
		}
		}
	}
		
	public Connection getConnection() throws SQLException{
		
	    if (_DesignConfig.getMaxConnect() == 0) {
	    	throw new SQLException("Can not setting connect max=0 ");
	    }
	    
	    int sleepCnt = 0;
	    String sync = "sync";
	    synchronized(sync) {
	    	// With maximum 5 and 5 out, no new connection is opened; the caller takes a pooled one
	    	// or waits.
	    	if (_ConnectCount < _DesignConfig.getMaxConnect()) {
	    		if (_ConnectionPool.isEmpty() ) {
					log.info("New Connection Get");
					_ConnectionPool.push(newConnection());
	    		}
	    	}
	    	try{
		    	while (_ConnectionPool.isEmpty()) {
					_WaitRoom = true;
	    			try {
						// Waiting releases the lock so releaseConnection can run; with no notify,
						// a returned connection is seen only at the next 500 ms wake-up.
						sync.wait(500);
						sleepCnt++;
						
						// The 121st wake-up throws, after about 60.5 seconds of waiting.
						if (sleepCnt > 120) {
			    			throw new SQLException("Max connect time out");
							
						}
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new SQLException("Interrupted while waiting for a connection");
					}
	    		}
	    	}finally{
				_WaitRoom =false;
	    	}
	    	_ConnectCount++;
	    	return (Connection)_ConnectionPool.pop();
	    }
	}

	
	public void releaseAll() throws ServletException{
		log.info("db connect release");
		if (_ConnectionPool == null) {
			return;
		}

		// Only idle connections in the stack are closed; checked-out ones are not tracked here.
		Enumeration allConnections = _ConnectionPool.elements();
		while (allConnections.hasMoreElements()) {
			Connection con = (Connection) allConnections.nextElement();
			try {
				if ((con != null) && (!con.isClosed())) {
					con.close();
				}
			} catch (SQLException e) {
				log.error( "Can't close connection pool", e );
			}
		}
		_ConnectionPool.removeAllElements() ;
		// Clearing the instance lets the next getInstance with a config build a fresh pool.
		_MyInstance = null;
	}

	private Connection newConnection() throws SQLException {
		Connection con = null;
		
		try {
			Class.forName(_DesignConfig.getDrivers());
			con = DriverManager.getConnection(_DesignConfig.getUrl(), _DesignConfig.getUser(), _DesignConfig.getPassword());
		}catch(ClassNotFoundException e){
			log.error(new StringBuffer().append("Can't create a new connection for ").append(_DesignConfig.getUrl()).toString(), e);
			// A driver class lookup failure is rethrown as an SQLException naming the driver.
			throw new SQLException(new StringBuffer().append("ClassNotFoundException clss=")
					.append(_DesignConfig.getDrivers()).toString());
		} catch (SQLException se ){
			log.error(new StringBuffer().append("Can't create a new connection for ").append(_DesignConfig.getUrl()).toString(), se);
			throw se;

		}
		return con;
	}
}
