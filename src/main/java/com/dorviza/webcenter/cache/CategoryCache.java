/*
 * Serves categories with their attributes from a Guava cache keyed by site id and category id. On
 * a miss it loads the category row, then its attribute links, then each linked attribute. Entries
 * expire five minutes after they are written, so an edit shows up at the latest after that.
 */
package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeCategory;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Categories with their attribute lists, kept for five minutes per site and category id.
 */
public class CategoryCache {

	private static final Cache<String, Optional<Category>> cache = CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build();

	/**
	 * @return the category with its attributes, or null when there is no such category
	 */
	public static Category get(AppContext ctx, String categoryID) throws SQLException, ExecutionException {
		String key = ctx.getSiteID() + "/" + categoryID;
		// Guava runs load only on a miss and wraps its checked exceptions in ExecutionException.
		// Example: site S1 and category C7 give the key S1/C7.
		Optional<Category> category = cache.get(key, () -> load(ctx, categoryID));
		if (!category.isPresent()) {
			// A missing category is dropped at once, so the next call looks it up again instead of
			// finding it absent for five minutes.
			cache.invalidate(key);
		}
		return category.orElse(null);
	}

	private static Optional<Category> load(AppContext ctx, String categoryID) throws Exception {
		Category category = new Category();
		CategoryDB categoryDB = new CategoryDB();
		if (!categoryDB.load(ctx, categoryID, category)) {
			return Optional.empty();
		}
		List<AttributeCategory> map = new ArrayList<>();
		categoryDB.loadAttributeList(ctx, categoryID, map);
		Vector<Attribute> attributes = new Vector<>();
		AttributeDB attributeDB = new AttributeDB();
		for (AttributeCategory ac : map) {
			Attribute attribute = new Attribute();
			// A link whose attribute does not load is skipped, so the category can list fewer
			// attributes than it has links.
			if (attributeDB.load(ctx, ac.getAttributeID(), attribute)) {
				attributes.add(attribute);
			}
		}
		category.loadAttributeList(attributes);
		return Optional.of(category);
	}
}
