/*
 * Holds a criterion made of a tree of other criteria: logic nodes join their children by an
 * operator text, and each leaf holds one criterion or null. isEmpty and containsSmartName walk the
 * tree with anonymous QueryTreeNodeVisitor instances. toValueData and fromValueData turn the tree
 * to and from nested "node" items by recursion. Reading back needs the available fields, since
 * each leaf's criterion is made empty by the field its id names and then fills itself from its own
 * data.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A tree of criteria on other fields, combined by AND and OR nodes.
 */
public class AdvancedQueryTreeSearchCriterion extends SearchCriterion
{
	private static final long serialVersionUID = 1L;

	/**
	 * Visits the nodes of a query tree.
	 */
	public interface QueryTreeNodeVisitor<R, D>
	{
		R onLogicQueryNodeVisit(QueryTreeLogicNode node, D data);

		R onLeafQueryNodeVisit(QueryTreeLeafNode node, D data);
	}

	/**
	 * A node of the tree.
	 */
	public static abstract class QueryTreeNode implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public abstract <R, D> R visit(QueryTreeNodeVisitor<R, D> visitor, D data);
	}

	/**
	 * A node combining its children with "AND" or "OR".
	 */
	public static class QueryTreeLogicNode extends QueryTreeNode
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Stored as read, with "AND" by default; nothing here checks that it is "AND" or "OR".
		 */
		private final String operator;
		/**
		 * Kept as given, so changes the caller makes to the list show up in the tree.
		 */
		private final List<QueryTreeNode> children;

		public QueryTreeLogicNode(String operator, List<QueryTreeNode> children)
		{
			this.operator = operator;
			this.children = children;
		}

		public List<QueryTreeNode> getChildren()
		{
			return children;
		}

		@Override
		public <R, D> R visit(QueryTreeNodeVisitor<R, D> visitor, D data)
		{
			return visitor.onLogicQueryNodeVisit(this, data);
		}
	}

	/**
	 * A node holding one criterion (null when it was removed).
	 */
	public static class QueryTreeLeafNode extends QueryTreeNode
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Not final, so a leaf's criterion can be replaced in place without rebuilding the tree.
		 */
		private SearchCriterion criterion;

		public QueryTreeLeafNode(SearchCriterion criterion)
		{
			this.criterion = criterion;
		}

		public SearchCriterion getCriterion()
		{
			return criterion;
		}

		public void setCriterion(SearchCriterion criterion)
		{
			this.criterion = criterion;
		}

		@Override
		public <R, D> R visit(QueryTreeNodeVisitor<R, D> visitor, D data)
		{
			return visitor.onLeafQueryNodeVisit(this, data);
		}
	}

	/**
	 * Null means no tree; isEmpty is then true and nothing is written.
	 */
	private QueryTreeNode query = null;

	public AdvancedQueryTreeSearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	public QueryTreeNode getQuery()
	{
		return query;
	}

	/**
	 * Empty when no leaf holds a criterion that is not empty.
	 */
	@Override
	public boolean isEmpty()
	{
		// Empty only when every leaf is null or empty: AND(leaf(null), OR(leaf(empty), leaf(x =
		// 5))) is not empty because of the x leaf, and a logic node with no children counts as
		// empty.
		return query == null || query.visit(new QueryTreeNodeVisitor<Boolean, Void>()
		{
			@Override
			public Boolean onLogicQueryNodeVisit(QueryTreeLogicNode node, Void data)
			{
				for (QueryTreeNode child : node.getChildren())
				{
					// Stops at the first child that is not empty, so the rest of the tree is not
					// walked.
					if (!child.visit(this, null))
					{
						return false;
					}
				}
				return true;
			}

			@Override
			public Boolean onLeafQueryNodeVisit(QueryTreeLeafNode node, Void data)
			{
				return node.getCriterion() == null || node.getCriterion().isEmpty();
			}
		}, null);
	}

	@Override
	public boolean containsSmartName()
	{
		// The mirror walk: true as soon as any leaf criterion has a smart name; null leaves and
		// childless logic nodes give false.
		return query != null && query.visit(new QueryTreeNodeVisitor<Boolean, Void>()
		{
			@Override
			public Boolean onLogicQueryNodeVisit(QueryTreeLogicNode node, Void data)
			{
				for (QueryTreeNode child : node.getChildren())
				{
					if (child.visit(this, null))
					{
						return true;
					}
				}
				return false;
			}

			@Override
			public Boolean onLeafQueryNodeVisit(QueryTreeLeafNode node, Void data)
			{
				return node.getCriterion() != null && node.getCriterion().containsSmartName();
			}
		}, null);
	}

	/**
	 * The tree is written as one "node" item: a logic node has "type" "logic", its "operator" and
	 * its children as "node" items; a leaf has "type" "leaf", the "fieldid" of its criterion and the
	 * criterion's data as a "criterion" item.
	 */
	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		if (query != null)
		{
			// Only the root goes into the top-level list, which is why fromValueData reads just
			// the first item.
			writeNode(query, data.addNewItemToList("node"), features, origin);
		}
	}

	private static void writeNode(QueryTreeNode node, ValueData nodeData, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		// Only the two node kinds are handled: anything that is not a logic node is cast to a
		// leaf.
		if (node instanceof QueryTreeLogicNode)
		{
			QueryTreeLogicNode logicNode = (QueryTreeLogicNode) node;
			nodeData.setValue("type", "logic");
			nodeData.setValue("operator", logicNode.operator);
			for (QueryTreeNode child : logicNode.children)
			{
				writeNode(child, nodeData.addNewItemToList("node"), features, origin);
			}
		}
		else
		{
			SearchCriterion criterion = ((QueryTreeLeafNode) node).criterion;
			nodeData.setValue("type", "leaf");
			// A leaf without a criterion is written with its type only, and readNode turns that
			// back into a leaf holding null.
			if (criterion != null)
			{
				nodeData.setValue("fieldid", criterion.getFieldId());
				criterion.toValueData(nodeData.addNewItemToList("criterion"), features, origin);
			}
		}
	}

	/**
	 * The criteria of the leaves are made by their fields; a leaf whose field is unknown keeps no
	 * criterion.
	 */
	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin, RemapFieldIds remapping, SearchFields availableFields)
	{
		List<ValueData> nodes = data.getSubList("node");
		// Items after the first are ignored; no item, or an empty list, leaves query null.
		query = (nodes == null || nodes.isEmpty()) ? null : readNode(nodes.get(0), features, origin, remapping, availableFields);
	}

	private static QueryTreeNode readNode(ValueData nodeData, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin, RemapFieldIds remapping, SearchFields availableFields)
	{
		// Any type other than "logic", including no type at all, is read as a leaf.
		if ("logic".equals(nodeData.getValue("type")))
		{
			List<QueryTreeNode> children = new ArrayList<>();
			List<ValueData> childData = nodeData.getSubList("node");
			if (childData != null)
			{
				for (ValueData child : childData)
				{
					children.add(readNode(child, features, origin, remapping, availableFields));
				}
			}
			return new QueryTreeLogicNode(nodeData.getValue("operator", "AND"), children);
		}
		SearchCriterion criterion = null;
		String fieldId = nodeData.getValue("fieldid");
		List<ValueData> criterionData = nodeData.getSubList("criterion");
		// A leaf needs both a field id and a criterion item; otherwise it keeps a null criterion.
		if (fieldId != null && criterionData != null && !criterionData.isEmpty())
		{
			if (remapping != null)
			{
				// When a remapping is given, the lookup uses the id it returns instead of the
				// stored one.
				fieldId = remapping.remap(null, fieldId);
			}
			// Dereferenced here, so availableFields must not be null when any leaf has both a
			// field id and criterion data.
			SearchField field = availableFields.findFieldInformationByFieldId(fieldId);
			// A field that is unknown or has no criterion config leaves the leaf with no
			// criterion.
			if (field != null && field.getSearchCriterionConfig() != null)
			{
				criterion = field.makeEmptySearchCriterion();
				// The child criterion reads its own data with the same remapping and fields, so a
				// nested tree criterion reads its tree in the same way.
				criterion.fromValueData(criterionData.get(0), features, origin, remapping, availableFields);
			}
		}
		return new QueryTreeLeafNode(criterion);
	}

	@Override
	public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data)
	{
		return visitor.visitAdvancedQueryTreeSearchCriterion(this, data);
	}

	/**
	 * Factory that creates an empty criterion for a given field id.
	 */
	public final static SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public SearchCriterion make(String fieldid)
		{
			return new AdvancedQueryTreeSearchCriterion(fieldid);
		}
	};
}
