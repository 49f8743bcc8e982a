/*
 * Three choices for which kinds of entries a project list shows.
 */
package com.dorviza.webcenter.src.root;

/**
 * Whether a list of projects holds projects, templates or both.
 */
public enum ProjectListViewType
{
	PROJECTS_ONLY, TEMPLATES_ONLY, PROJECTS_AND_TEMPLATES
}
