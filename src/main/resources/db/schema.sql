-- The database schema. H2 runs this script when a connection opens
-- (INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'), so every statement in it and in the scripts it
-- runs must be repeatable: CREATE ... IF NOT EXISTS, CREATE OR REPLACE VIEW,
-- CREATE FORCE ALIAS IF NOT EXISTS (FORCE: the database still opens while the class of a
-- function is not built), and MERGE ... KEY (...) for seed rows.
-- Each part keeps its tables in tables-part<P>.sql and its views, functions and procedures in
-- views-part<P>.sql; all tables are created before any view. No foreign keys across parts.
CREATE SCHEMA IF NOT EXISTS WEBCENTER;
SET SCHEMA WEBCENTER;
RUNSCRIPT FROM 'classpath:db/tables-part2.sql';
RUNSCRIPT FROM 'classpath:db/tables-part3.sql';
RUNSCRIPT FROM 'classpath:db/tables-part4.sql';
RUNSCRIPT FROM 'classpath:db/tables-part5.sql';
RUNSCRIPT FROM 'classpath:db/tables-part6.sql';
RUNSCRIPT FROM 'classpath:db/tables-part7.sql';
RUNSCRIPT FROM 'classpath:db/tables-part8.sql';
RUNSCRIPT FROM 'classpath:db/tables-part9.sql';
RUNSCRIPT FROM 'classpath:db/tables-part10.sql';
RUNSCRIPT FROM 'classpath:db/views-part2.sql';
RUNSCRIPT FROM 'classpath:db/views-part3.sql';
RUNSCRIPT FROM 'classpath:db/views-part4.sql';
RUNSCRIPT FROM 'classpath:db/views-part5.sql';
RUNSCRIPT FROM 'classpath:db/views-part6.sql';
RUNSCRIPT FROM 'classpath:db/views-part7.sql';
RUNSCRIPT FROM 'classpath:db/views-part8.sql';
RUNSCRIPT FROM 'classpath:db/views-part9.sql';
RUNSCRIPT FROM 'classpath:db/views-part10.sql';
