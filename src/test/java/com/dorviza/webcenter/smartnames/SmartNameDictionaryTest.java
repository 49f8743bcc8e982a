/*
 * Checks that both ways into the smart-name catalogue, the full list and the detailed name, end in
 * a LinkageError when the PCM licence cannot be loaded.
 */
package com.dorviza.webcenter.smartnames;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SmartNameDictionaryTest
{
	@Test
	void theCatalogueIsRefusedWithoutThePcmLicenceLibrary()
	{
		// The dictionary asks the PCM licence when it loads; without the licence library the
		// licence refuses, and so does the catalogue of smart names.
		assertThrows(LinkageError.class, () -> SmartNameDictionary.getAllAvailableSmartNames(null));
		assertThrows(LinkageError.class, () -> SmartNameDictionary.getDetailedName(null, new SmartName("ProjAttr", "Color")));
	}
}
