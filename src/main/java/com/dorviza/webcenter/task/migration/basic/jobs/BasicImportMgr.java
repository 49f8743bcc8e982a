/*
 * Sets up a migration import run and gives subclasses a way to read exported XML files.
 * readMigrationConfig reads the configuration and picks SELECT and UPDATE SQL formatters for the
 * database type. It then builds a JDBC URL, opens the connection into the shared AppContext, loads
 * or creates the target site, makes sure an ID generator exists and records the import directory.
 * Subclasses implement readExportFile and parse files from that directory with SAX handlers, so
 * readMigrationConfig, or init which only calls it, has to run first.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.sql.IdGeneratorBean;
import com.dorviza.webcenter.src.root.Site;
import com.dorviza.webcenter.src.root.SiteDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.src.util.sqlformatter.OracleSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.OracleSqlUpdateFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlUpdateFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.dorviza.webcenter.task.migration.basic.db.DriverManagerDataSource;
import com.dorviza.webcenter.task.migration.basic.db.JDBCContentHandler;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;

import org.xml.sax.ContentHandler;

public abstract class BasicImportMgr {

    /**
     * Shared with subclasses for every database call; readMigrationConfig fills in its formatters,
     * connection, site ID and ID generator.
     */
    protected AppContext _ctx = new AppContext();
    protected SiteDB siteDB = new SiteDB();
    protected Site site = new Site();

    /**
     * Empty until readMigrationConfig runs, so an earlier parse call resolves a name as a
     * separator followed by the file name.
     */
    protected String importPathName = "";
    /**
     * Not assigned in this class; parse(String) passes on whatever a subclass stores here.
     */
    protected ContentHandler saxHandler;
    private String _dbUserName;        // user name for db access
    private String _dbPassword;


    /**
     * Left null when the configured type is none of SQLSERVER, ORACLE or MSDE, and copied into the
     * context even then.
     */
    public SqlSelectFormatter sqlSelectFormatter = null;
    public SqlUpdateFormatter sqlUpdateFormatter = null;
    /**
     * Tag names of the exported rowset XML: a schema section describing element and attribute
     * types, then a data section of rows.
     */
    protected static final String XML_TAG = "xml";
    protected static final String SCHEMA_TAG = "s:Schema";
    protected static final String ELEMENTTYPE_TAG = "s:ElementType";
    protected static final String ATTRTYPE_TAG = "s:AttributeType";
    protected static final String DATA_TAG = "rs:data";
    protected static final String ATTRTYPENAME_TAG = "name";
    protected static final String ROW_TAG = "z:row";

    public abstract void readExportFile() throws FileNotFoundException, XMLParserException;

    public void init(String confFilePath) throws Exception {
        readMigrationConfig(confFilePath);
    }

    public void parse(String filename) throws Exception {
        parse(filename, saxHandler);
    }

    /**
     * Joins with exactly one separator because readMigrationConfig strips trailing separators from
     * importPathName; a path set through setImportPathName is used as given.
     */
    public void parse(String filename, ContentHandler handler) throws Exception {
        XMLParser xmlParser = new XMLParser();
        xmlParser.parse(new FileInputStream(new File(importPathName + File.separator + filename)), handler, false);
    }

    /**
     * Read the migration configuration, open the database connection
     * (SQL Server, MSDE or Oracle), load or create the site and set the import directory.
     */
    @SuppressFBWarnings(justification = "Path traversal is allowed as this is part of a script that is ran from command line", value = "PATH_TRAVERSAL_IN")
    public void readMigrationConfig(String configPathName) throws SQLException, ClassNotFoundException, Exception {
        String dbTypeName;
        JDBCContentHandler migrationMgr = new JDBCContentHandler();

        // A missing config file is only logged: no exception reaches the caller, and the
        // connection, site and import directory stay unset.
        File checkFile = new File(configPathName);
        if (!checkFile.exists()) {
            LogMgr.getLogger().logp(Level.SEVERE, "BasicImportMgr", "readMigrationConfig", "Config file does not exist");
            return;
        }
        migrationMgr.readConfigurationFile(configPathName);
        try {
            dbTypeName = migrationMgr.getJdbcConfig().getWebCenterDbType();
            if (dbTypeName.compareToIgnoreCase("SQLSERVER") == 0) {
                sqlSelectFormatter = new SqlServerSqlSelectFormatter();
                sqlUpdateFormatter = new SqlServerSqlUpdateFormatter();
            } else if (dbTypeName.compareToIgnoreCase("ORACLE") == 0) {
                sqlSelectFormatter = new OracleSqlSelectFormatter();
                sqlUpdateFormatter = new OracleSqlUpdateFormatter();
            } else if (dbTypeName.compareToIgnoreCase("MSDE") == 0) {
                // MSDE uses the same formatters as SQLSERVER.
                sqlSelectFormatter = new SqlServerSqlSelectFormatter();
                sqlUpdateFormatter = new SqlServerSqlUpdateFormatter();
            }
            _ctx.setSqlSelectFormatter(sqlSelectFormatter);
            _ctx.setSqlUpdateFormatter(sqlUpdateFormatter);
            _dbUserName = migrationMgr.getJdbcConfig().getDbUser();
            _dbPassword = migrationMgr.getJdbcConfig().getDbPassword();
            String conString = "";
            StringBuffer bufConnection = new StringBuffer();
            String webCenterDBName = migrationMgr.getJdbcConfig().getWebCenterDbName();
            // Loads the configured driver class so it can register itself with DriverManager
            // before getConnection is called.
            Class.forName(migrationMgr.getJdbcConfig().getDriverName());
            if (dbTypeName.compareToIgnoreCase("SQLSERVER") == 0) {
                if (migrationMgr.getJdbcConfig().getDriverProvider().compareToIgnoreCase("MS") == 0) {
                    bufConnection.append(migrationMgr.getJdbcConfig().getDriverConnector()).append(migrationMgr.getJdbcConfig().getServerName()).append(":").append(migrationMgr.getJdbcConfig().getServerPort());;
                } else {
                    bufConnection.append(migrationMgr.getJdbcConfig().getDriverType()).append(":").append(migrationMgr.getJdbcConfig().getDriverConnector()).append(migrationMgr.getJdbcConfig().getServerName()).append(":").append(migrationMgr.getJdbcConfig().getServerPort());;
                }
            } else if (dbTypeName.compareToIgnoreCase("ORACLE") == 0) {
                bufConnection.append(migrationMgr.getJdbcConfig().getDriverType()).append(":").append(migrationMgr.getJdbcConfig().getDriverConnector()).append(migrationMgr.getJdbcConfig().getServerName()).append(":").append(migrationMgr.getJdbcConfig().getServerPort());
                // One named provider takes the database name as ;SID=name and all others as :name,
                // e.g. a URL ending host:1521 becomes host:1521:WC for database WC.
                if (migrationMgr.getJdbcConfig().getDriverProvider().compareToIgnoreCase("DataDirect") == 0) {
                    bufConnection.append(";SID=").append(webCenterDBName);
                } else {
                    bufConnection.append(":").append(webCenterDBName);
                }
            }
            conString = bufConnection.toString();
            _ctx.setConnection(DriverManager.getConnection(conString, _dbUserName, _dbPassword));
            if (migrationMgr.getJdbcConfig().getDriverSetCatalog()) {
                _ctx.getConnection().setCatalog(webCenterDBName);
            }

            // Get the site beans...
            _ctx.setSiteID(new Integer(migrationMgr.getJdbcConfig().getSiteID()));
            // When no site with the configured ID loads, one is inserted under that ID with a
            // default name and description so imported rows have a site.
            site.setObjectID(_ctx.getSiteID());
            boolean retval = siteDB.load(_ctx, site.getObjectID(), site);
            if (!retval) {
                site.setName("Imported data");
                site.setDescription("Created from import utility");
                siteDB.insert(_ctx, _ctx.getSiteID(), site);
            }
            // Only created when the context has none, so a context passed through setAppContext
            // keeps its generator; the generator bean gets a data source built from the same URL
            // and credentials.
            if (null == _ctx.getIdGenerator()) {
                IdGeneratorBean.setDataSource(new DriverManagerDataSource(conString, _dbUserName, _dbPassword));
                _ctx.setIdGenerator(new IdGenerator());
            }
        } catch (SQLException ex) {
            // Each catch logs and rethrows; the last one also catches runtime exceptions, such as
            // the one from a null database type.
            LogMgr.getLogger().throwing("BasicImportMgr", "readMigrationConfig", ex);
            throw ex;
        } catch (ClassNotFoundException ex) {
            LogMgr.getLogger().throwing("BasicImportMgr", "readMigrationConfig", ex);
            throw ex;
        } catch (Exception ex) {
            LogMgr.getLogger().throwing("BasicImportMgr", "readMigrationConfig", ex);
            throw ex;
        }

        // Read only after the connection succeeded, so a failure above leaves the previous import
        // path in place; a null directory stays null.
        importPathName = migrationMgr.getImportDir();

        if (importPathName != null) {
            importPathName = importPathName.trim();
            // remove trailing file separator 
            // to avoid duplication when join with file names
            while (importPathName.endsWith(File.separator)) {
                // Strips every trailing separator, so /data/exp// becomes /data/exp.
                importPathName = importPathName.substring(0, importPathName.length() - 1);
            }
        }

        return;
    }

    /**
     * Get the import path name.
     */
    public String getImportPathName() {
        return importPathName;
    }

    /**
     * Set the import path name.
     */
    public void setImportPathName(String dir) {
        this.importPathName = dir;
    }

    public AppContext getAppContext() {
        return _ctx;
    }

    /**
     * readMigrationConfig writes into whichever context is set when it runs.
     */
    public void setAppContext(AppContext ctx) {
        _ctx = ctx;
    }
}
