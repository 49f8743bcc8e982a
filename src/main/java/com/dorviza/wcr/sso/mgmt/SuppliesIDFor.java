/*
 * An annotation, kept at run time so that it can be read by reflection, that ties a method to the
 * record class whose ids it makes.
 */
package com.dorviza.wcr.sso.mgmt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the IdGenerator method that gives the ids of a record class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SuppliesIDFor
{
	/**
	 * The record class whose ids the marked method supplies.
	 */
	Class<? extends BaseRecord<?, ?>> value();
}
