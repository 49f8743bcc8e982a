-- tables (H2, MODE=MSSQLServer, schema WEBCENTER)
-- Text content, render framework, smart names and the small web helpers.

-- Viewer workspaces (viewer.WorkspaceDB): a named viewer configuration, kept as UTF-8 bytes.
CREATE TABLE IF NOT EXISTS Viewer_Workspaces (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Name NVARCHAR(255),
	Config VARBINARY
);
