/*
 * Loads the display texts once, when the class is initialised, from the strings.properties
 * resource into a map keyed by the Key enum. The name of each Key is used as its property name.
 * get then looks up a text and fills the placeholders $0, $1 and so on with its arguments, in
 * argument order.
 */
package com.dorviza.webcenter.tstools;

import com.dorviza.webcenter.log.LogMgr;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Strings {

	private static final Logger log = LogMgr.getLogger(Strings.class);
	/**
	 * A relative resource name, so Class.getResourceAsStream looks for it in this class's own
	 * package.
	 */
	private static final String FILE = "strings.properties";

	/**
	 * Each constant name is used verbatim as a property key, so renaming a constant means renaming
	 * the matching property as well.
	 */
	public static enum Key {
		ALL_install_drive,
		ALL_filestore_drive,
		ALL_error,
		ALL_failed,
		ALL_require_admin,
		ALL_require_login,
		ALL_require_task_management_license,
		UTIL_nodata,
		UTIL_remain,
		UTIL_less,
		UTIL_more,
		WCR121_TST_100_title,
		WCR121_TST_100_fail1,
		WCR121_TST_100_success,
		WCR141_TST_110_title,
		WCR141_TST_110_fail1,
		WCR141_TST_110_bad1,
		WCR141_TST_110_success,
		WCR141_TST_120_title,
		WCR141_TST_120_fail1,
		WCR141_TST_120_bad1,
		WCR141_TST_120_success,
		WCR121_TST_200_title,
		WCR121_TST_200_fail1,
		WCR121_TST_200_fail2,
		WCR121_TST_200_success,
		WCR121_TST_210_title,
		WCR121_TST_210_fail1,
		WCR121_TST_210_fail2,
		WCR121_TST_210_fail3,
		WCR121_TST_210_fail4,
		WCR141_TST_220_title,
		WCR141_TST_220_fail1,
		WCR141_TST_220_fail2,
		WCR141_TST_220_success,
		WCR121_TST_210_fail5,
		WCR121_TST_210_fail6,
		WCR121_TST_210_fail7,
		WCR121_TST_210_fail8,
		WCR121_TST_210_fail9,
		WCR121_TST_210_fail10,
		WCR121_TST_210_success,
		WCR121_TST_300_title,
		WCR121_TST_310_title,
		WCR121_TST_320_title,
		WCR121_TST_400_title,
		WCR121_TST_400_fail1,
		WCR121_TST_400_fail2,
		WCR121_TST_400_fail3,
		WCR121_TST_400_succes,
		WCR121_TST_500_title,
		WCR121_TST_500_fail1,
		WCR121_TST_500_fail2,
		WCR121_TST_500_success,
		WCR121_TST_600_title,
		WCR121_TST_600_disabled,
		WCR121_TST_600_failed,
		WCR121_TST_600_zero,
		WCR121_TST_600_bad,
		WCR121_TST_600_success,
		WCR121_TST_700_title,
		WCR121_TST_700_succes1,
		WCR121_TST_700_succes2,
		WCR121_TST_700_fail1,
		WCR121_TST_700_bad1,
		WCR121_TST_700_counted_lics,
		WCR121_TST_700_counted_lic_error,
		WCR121_TST_700_users,
		WCR121_TST_700_counted_PCM_violation,
		WCR121_TST_700_number_PCM,
		WCR121_TST_700_wf_connections,
		WCR121_TST_700_lICMODOVERVIEW,
		WCR14_TST_800_title,
		WCR14_TST_800_succes,
		WCR14_TST_800_failed1,
		WCR14_TST_800_failed2,
		WCR14_TST_800_failed3,
		WCR181_TST_900_title,
		WCR181_TST_900_succes,
		WCR181_TST_900_bad1,
		WCR181_TST_900_failed1,
		WCR181_TST_900_failed2,
		WCR181_TST_1000_title,
		WCR181_TST_1000_success1,
		WCR181_TST_1000_success2,
		WCR181_TST_1000_failed1,
		WCR181_TST_1000_failed2,
		WCR14_WFEngineTS_project,
		WCR14_WFEngineTS_task,
		WCR14_WFEngineTS_task_id,
		WCR14_WFEngineTS_workflow,
		WCR14_WFEngineTS_workflow_id,
		WCR14_WFEngineTS_document,
		WCR14_WFEngineTS_document_version_id,
		WCR14_WFEngineTS_count,
		WCR14_WFEngineTS_deleted,
		WCR14_WFEngineTS_problems,
		WCR14_WFEngineTS_wf_problems,
		WCR14_WFEngineTS_task_problems,
		WCR14_WFEngineTS_100_title,
		WCR14_WFEngineTS_100_bad,
		WCR14_WFEngineTS_110_title,
		WCR14_WFEngineTS_110_bad,
		WCR14_WFEngineTS_120_title,
		WCR14_WFEngineTS_120_bad,
		WCR14_WFEngineTS_200_title,
		WCR14_WFEngineTS_200_bad,
		WCR14_WFEngineTS_210_title,
		WCR14_WFEngineTS_210_bad,
		WCR14_WFEngineTS_220_title,
		WCR14_WFEngineTS_220_bad,
		WCR141_WFEngineTS_230_title,
		WCR141_WFEngineTS_230_bad,
		WCR14_WFEngineTS_300_title,
		WCR14_WFEngineTS_300_bad,
		WCR14_WFEngineTS_310_title,
		WCR14_WFEngineTS_310_bad,
		WCR14_WFEngineTS_400_title,
		WCR14_WFEngineTS_400_bad,
		WCR14_WFEngineTS_410_title,
		WCR14_WFEngineTS_410_bad,
		WCR18_WFEngineTS_411_title,
		WCR18_WFEngineTS_411_bad,
		WCR181_WFEngineTS_415_title,
		WCR181_WFEngineTS_415_bad,
		WCR14_WFEngineTS_420_title,
		WCR14_WFEngineTS_420_bad,
		WCR14_WFEngineTS_500_title,
		WCR14_WFEngineTS_500_bad,
	}

	/**
	 * Filled only by the static block below and only read after that.
	 */
	private static final Map<Key, String> stringMap = new HashMap<Key, String>();

	static {
		try {
			Properties p = new Properties();
			// A missing resource or a failed read lands in the catch below before the loop runs,
			// which leaves the map empty.
			p.load(Strings.class.getResourceAsStream(FILE));

			// Every Key gets an entry, and a key absent from the file maps to the empty string.
			for (Key k : Key.values())
				stringMap.put(k, p.getProperty(k.toString(), ""));
		} catch (Exception e) {
			log.log(Level.SEVERE, "Failed to load TSTool strings!", e);
		}
	}

	public static String get(final Key key, final Object... insert) {
		String out = stringMap.get(key);
		// Replacement runs from the highest index down so that "$10" is replaced before "$1". In
		// ascending order, with eleven arguments "$10" would first become the text of argument 1
		// followed by "0".
		for (int i = insert.length - 1; i >= 0; --i) {
			// String.replace replaces every occurrence of the placeholder. toString is called on
			// each argument, so arguments must be non-null.
			out = out.replace("$" + i, insert[i].toString());
		}
		return out;
	}

}
