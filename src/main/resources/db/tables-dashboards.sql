-- tables (H2, MODE=MSSQLServer, schema WEBCENTER)

-- Dashboards (DashboardDB): the configuration is UTF-8 JSON. A dashboard belongs to a user, to a
-- company, or to nobody (the default one without name, global ones with a name).
CREATE TABLE IF NOT EXISTS Dashboards (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME,
	User_ID CHAR(16),
	Company_ID CHAR(16),
	Name NVARCHAR(255),
	Context NVARCHAR(4000),
	Configuration VARBINARY(MAX)
);

-- Settings of a user for a dashboard (or for the dashboard of a saved search); marked deleted with
-- the dashboard (DashboardDB) or with the saved search (SavedSearchDB).
CREATE TABLE IF NOT EXISTS Dashboard_User_Settings (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME,
	Dashboard_ID CHAR(16),
	Saved_Search_ID CHAR(16),
	User_ID CHAR(16),
	Settings NVARCHAR(MAX)
);
