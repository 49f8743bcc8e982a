/*
 * A single test fills a target and a source container and merges the source into the target. It
 * then checks lookups by type key and index, the dependency and signed-workflow flags, template
 * ordering, the moving of attributes, export dependency lookups and the optional database
 * credentials. The helpers wrap a WcTaskType, a name-only category and a Project in their import
 * wrappers.
 */
package com.dorviza.webcenter.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.WcTaskType;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The objects of an import: merged without doubles, found by kind, their dependencies and signed
 * workflows.
 */
class ImportSelfContainedProjectTest
{
	/**
	 * The signature decides the signed-workflow flag: an empty or null one leaves
	 * hasSignedWorkflows false, while "signed-by-admin" makes it true.
	 */
	private static ImportTaskType taskType(String name, String signature)
	{
		WcTaskType type = new WcTaskType();
		type.setTaskTypeName(name);
		type.setWorkflowSignature(signature);
		ImportTaskType imported = new ImportTaskType();
		imported.setTaskType(type);
		return imported;
	}

	private static ImportCategory category(String name)
	{
		ImportCategory c = new ImportCategory();
		c.set("name", name);
		return c;
	}

	private static ImportProject project(String name, boolean template)
	{
		Project p = new Project();
		p.setName(name);
		p.setIsTemplate(template);
		return new ImportProject(p);
	}

	@Test
	void mergeFindAndDependencies()
	{
		ImportSelfContainedProject target = new ImportSelfContainedProject();
		assertTrue(target.isEmpty());
		ImportSavedSearch search = new ImportSavedSearch();
		target.setItem(search);
		// saved searches alone are no dependencies
		assertFalse(target.hasDependencies());
		target.setItem(taskType("Review", ""));
		target.setItem(category("Carton"));

		ImportSelfContainedProject source = new ImportSelfContainedProject();
		// Differs from the target's "Review" only by case and a null signature, so the merge keeps
		// just one of the two.
		source.setItem(taskType("REVIEW", null));
		source.setItem(taskType("Sign off", "signed-by-admin"));
		// In the same way "carton" merges with "Carton", leaving one category.
		source.setItem(category("carton"));
		source.setItem(project("Launch", false));
		source.setItem(project("Template", true));
		source.setItem(new ImportAttribute());
		// The target's only task type has an empty signature, so it has no signed workflow before
		// the merge.
		assertFalse(target.hasSignedWorkflows());

		target.mergeItems(source);
		assertEquals(2, target.getTaskTypes().size());
		assertEquals(1, target.getCategories().size());
		// Items are addressed by type key and position: index 0 is the task type the target
		// already had, and index 1 is "Sign off", appended by the merge.
		assertEquals("Sign off", ((ImportTaskType) target.getItem("tasktype", 1)).getTaskType().getTaskTypeName());
		assertSame(search, target.getItem(ImportSelfContainedProject.TYPESSEARCHNAME, 0));
		assertNull(target.getItem("Unknown", 0));
		assertTrue(target.hasDependencies());
		assertTrue(target.hasSignedWorkflows());

		// "Template" was added after "Launch" in the source, so this reordering is what brings it
		// to index 0.
		target.putTemplateProjectsFirst();
		assertEquals("Template", target.getProjects().get(0).getProject().getName());

		// a saved search takes the source's attributes along
		ImportSelfContainedProject searches = new ImportSelfContainedProject();
		// The attributes are moved rather than copied, which empties the source's list, and the
		// call returns true; for a category nothing is added and false comes back.
		assertTrue(searches.addInternalDependentObjects("savedsearch", source));
		assertEquals(1, searches.getAttributes().size());
		assertTrue(source.getAttributes().isEmpty());
		assertFalse(searches.addInternalDependentObjects(ImportSelfContainedProject.TYPECATEGORYNAME, target));

		target.addExportDependencyObject(ExternalReferenceTypeEnum.values()[0], "00001_0000000001", "Colour");
		assertEquals("Colour", target.getExportDependencyObjectByNameAndType(ExternalReferenceTypeEnum.values()[0], "Colour").getObjName());
		// The lookup by name is case sensitive: "colour" does not find "Colour".
		assertNull(target.getExportDependencyObjectByNameAndType(ExternalReferenceTypeEnum.values()[0], "colour"));
		assertFalse(target.getDBCredentials().isPresent());
		target.setDBCredentials(new DBCredentials());
		assertTrue(target.getDBCredentials().isPresent());
		assertEquals(List.of(), new ImportSelfContainedProject().getLists());
	}
}
