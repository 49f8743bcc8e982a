-- tables (H2, MODE=MSSQLServer, schema WEBCENTER)

-- Sites: the number every id starts with (IdGenerator); site 1 is the one the configuration names.
CREATE TABLE IF NOT EXISTS Sites (
	ID INT NOT NULL PRIMARY KEY,
	Name NVARCHAR(255),
	Description NVARCHAR(2000)
);
MERGE INTO Sites (ID, Name, Description) KEY (ID) VALUES (1, N'Main', N'Default site');

-- ID counters of IdGeneratorBean: the last index given out, per site and counter name.
-- A counter starts at 1000: the indexes below are kept for the fixed ids of the seed rows.
CREATE TABLE IF NOT EXISTS ID_Counters (
	Site_Id INT NOT NULL,
	Counter_Name VARCHAR(64) NOT NULL,
	Last_Index INT NOT NULL,
	PRIMARY KEY (Site_Id, Counter_Name)
);

-- Single sign-on configurations (com.dorviza.wcr.sso.mgmt); a user configuration belongs to an
-- instance configuration.
CREATE TABLE IF NOT EXISTS SSO_INSTANCE_CONFIG (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	DELETED BIT DEFAULT 0 NOT NULL,
	NAME NVARCHAR(255)
);
CREATE TABLE IF NOT EXISTS SSO_USER_CONFIG (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	DELETED BIT DEFAULT 0 NOT NULL,
	INSTANCE_ID CHAR(16) NOT NULL REFERENCES SSO_INSTANCE_CONFIG (ID),
	USER_ID CHAR(16)
);
