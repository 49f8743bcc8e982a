/*
 * Runs the board import from the command line: reads a -config argument, starts logging at the ALL
 * level, then has BoardImportMgr read the migration configuration and its export file, exiting
 * with status 1 if either step throws.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Level;

public class InitBoardImport {

    public static void main(String[] args) {
        String configFile = "";
        // Every argument must be -config followed by a value; anything else, or an argument in
        // last position, ends the program through usage, and no arguments leaves configFile empty.
        for (int i = 0; i < args.length; i++) {
            if (i == args.length - 1) {
                usage();
            }
            if (args[i].compareToIgnoreCase("-config") == 0) {
                configFile = args[++i];
            } else {
                usage();
            }
        }
        String logFilePathName = new String(".");
        Level newLogLevel = Level.ALL;
        LogMgr.initialize("BoardImportLogFile", newLogLevel);
        LogMgr.getLogger().log(Level.INFO, "Import started.");
        try {
            BoardImportMgr boardImportMgr = new BoardImportMgr();
            boardImportMgr.readMigrationConfig(configFile);
            boardImportMgr.readExportFile();
            LogMgr.getLogger().log(Level.INFO, "Import ended.");
        } catch (Exception e) {
            LogMgr.getLogger().log(Level.SEVERE, "Import failed.", e);
            System.exit(1);
        }
    }

    public static void usage() {
        System.err.println(
                "Usage: java InitCharacteristicImport <options>\n"
                + "Options:\n"
                + "\t-config <config File Name>\n"
                + "\t\n"
                + "\t-project <y/n>\n"
                + "\t"
        );
        System.exit(1);
    }
}
