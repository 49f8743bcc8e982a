/*
 * A type that hands out the JDF node it built.
 */
package com.dorviza.jm.nodes;

import org.cip4.jdflib.node.JDFNode;

/**
 * A JDF process node built by the job model.
 */
public interface JM_INode {

	JDFNode getNode();
}
