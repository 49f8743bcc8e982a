/*
 * Import object that holds one Project, set at construction and never replaced since the field is
 * final.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.Project;

/**
 * A project or template of an import.
 */
public class ImportProject extends ImportObject {

	private static final long serialVersionUID = 1L;

	private final Project project;

	public ImportProject(Project project) {
		this.project = project;
	}

	public Project getProject() {
		return project;
	}
}
