package com.dorviza.webcenter.start;

import com.dorviza.webcenter.sql.IdGeneratorBean;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sqlformatter.OracleSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.OracleSqlUpdateFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlUpdateFormatter;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Hands out AppContexts set up from the configuration: a connection of the data source, the
 * site id, the SQL formatters of db_type (SQLSERVER, MSDE or ORACLE), an IdGenerator whose
 * counters are kept in the same database, and the file-store folders. Works in and outside the
 * web container. The caller releases a context with AppContext.releaseConnections().
 */
public class AppContextFactory
{
	private final AppConfig config;
	private final DataSource dataSource;
	private final IdGenerator idGenerator = new IdGenerator();

	public AppContextFactory(AppConfig config, DataSource dataSource)
	{
		this.config = config;
		this.dataSource = dataSource;
		IdGeneratorBean.setDataSource(dataSource);
	}

	/**
	 * @return a new context with its own connection
	 * @throws SQLException when no connection can be had or db_type names no known database
	 */
	public AppContext create() throws SQLException
	{
		String dbType = config.getDatabaseType() == null ? "" : config.getDatabaseType().trim();
		String charset = config.getDatabaseCharset();
		AppContext ctx = new AppContext();
		if (dbType.equalsIgnoreCase("ORACLE"))
		{
			ctx.setDbtype(AppContext.DBType.ORACLE);
			ctx.setSqlSelectFormatter(new OracleSqlSelectFormatter(charset));
			ctx.setSqlUpdateFormatter(new OracleSqlUpdateFormatter(charset));
		}
		else if (dbType.equalsIgnoreCase("SQLSERVER") || dbType.equalsIgnoreCase("MSDE"))
		{
			ctx.setDbtype(AppContext.DBType.SQLSERVER);
			ctx.setSqlSelectFormatter(new SqlServerSqlSelectFormatter(charset));
			ctx.setSqlUpdateFormatter(new SqlServerSqlUpdateFormatter(charset));
		}
		else
		{
			throw new SQLException("unknown db_type in the configuration: " + dbType);
		}
		Connection con = dataSource.getConnection();
		try
		{
			// the dialect and the formatters of the connection are taken from what is set above
			ctx.setConnection(con);
		}
		catch (SQLException | RuntimeException e)
		{
			con.close();
			throw e;
		}
		ctx.setSiteID(config.getSiteId());
		ctx.setIdGenerator(idGenerator);

		ctx.setThumbnailDir(config.getThumbnailDir());
		ctx.setDocumentDir(config.getDocumentDir());
		ctx.setViewerDataLocation(config.getViewerDataLocation());
		ctx.setTempDir(config.getTempDir());
		ctx.setMigrationDir(config.getMigrationDir());
		ctx.setWcstatusesDir(config.getWcstatusesDir());
		ctx.setAvatarDir(config.getAvatarDir());
		ctx.setDoctypeDir(config.getDoctypeDir());
		ctx.setCleanupconfigFilename(config.getCleanupconfigFilename());
		ctx.setCadXconfigFilename(config.getCadxconfigFilename());
		ctx.setCadxOverlays(config.getCadxOverlays());
		ctx.set2DViewPrintSide(config.get2DViewPrintSide());
		ctx.setBackstageTransportURI(config.getBackstageTransportURI());
		ctx.setArchivingJDF(config.isArchivingJDF());
		ctx.setAllowDuplicateDocName(config.isAllowDuplicateDocName());
		ctx.setValidateHostUrl(config.isValidateHostUrl());
		ctx.setFileBlob(config.isStoreFilesInBlob());
		ctx.setAllowSubversion(config.isAllowSubversion());
		ctx.setCopyMode(config.getCopyMode());
		ctx.setLuceneMaxClauseCount(config.getLuceneMaxClauseCount());
		ctx.setContentCacheSize(config.getContentCacheSize());
		ctx.setContentCacheUserSize(config.getContentCacheUserSize());
		return ctx;
	}
}
