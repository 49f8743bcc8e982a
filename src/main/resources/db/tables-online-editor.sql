-- tables (H2, MODE=MSSQLServer, schema WEBCENTER)

-- online editor environment settings (ChiliSetupDB); ChiliSetup.DEFAULT_ID names the one row
CREATE TABLE IF NOT EXISTS Chili_Setup (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Environment NVARCHAR(255),
	User_Login NVARCHAR(255),
	User_Passwd NVARCHAR(512),
	Thumb_Profile NVARCHAR(255)
);
