-- The database schema. H2 runs this script when a connection opens
-- (INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'), so every statement in it and in the scripts it
-- runs must be repeatable: CREATE ... IF NOT EXISTS, CREATE OR REPLACE VIEW,
-- CREATE FORCE ALIAS IF NOT EXISTS (FORCE: the database still opens while the class of a
-- function is not built), and MERGE ... KEY (...) for seed rows.
-- The tables are kept in tables-<subject>.sql and the views, functions and procedures in
-- views-<subject>.sql; all tables are created before any view. No foreign keys across scripts.
CREATE SCHEMA IF NOT EXISTS WEBCENTER;
SET SCHEMA WEBCENTER;
RUNSCRIPT FROM 'classpath:db/tables-sites.sql';
RUNSCRIPT FROM 'classpath:db/tables-users.sql';
RUNSCRIPT FROM 'classpath:db/tables-projects.sql';
RUNSCRIPT FROM 'classpath:db/tables-documents.sql';
RUNSCRIPT FROM 'classpath:db/tables-dashboards.sql';
RUNSCRIPT FROM 'classpath:db/tables-textcontent.sql';
RUNSCRIPT FROM 'classpath:db/tables-online-editor.sql';
RUNSCRIPT FROM 'classpath:db/views-users.sql';
RUNSCRIPT FROM 'classpath:db/views-projects.sql';
RUNSCRIPT FROM 'classpath:db/views-documents.sql';
