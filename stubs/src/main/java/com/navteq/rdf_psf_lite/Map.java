package com.navteq.rdf_psf_lite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the host viewer's map database, over a JDBC connection.
 */
public class Map
{
	private Connection connection;

	public Map(Connection connection)
	{
		this.connection = connection;
	}

	public boolean tableExists(String tableName) throws SQLException
	{
		ResultSet rs = connection.getMetaData().getTables(null, null, tableName, null);
		try
		{
			return rs.next();
		}
		finally
		{
			rs.close();
		}
	}

	public PreparedStatement prepareForAnyDB(String sql) throws SQLException
	{
		return connection.prepareStatement(sql);
	}
}
