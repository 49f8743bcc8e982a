/*
 * Checks the cart tables. A cart is found by name for its user, and an item by cart and document
 * version. A name is refused twice for one user but allowed for another, and a deleted cart is
 * hidden from both lookups.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import org.junit.jupiter.api.Test;

class CartDBTest
{
	private static final String USER = "00001_0000000501";
	private static final String VERSION = "00001_0000000777";

	private static Cart cart(String name, String userID)
	{
		Cart cart = new Cart();
		cart.setName(name);
		cart.setUserID(userID);
		return cart;
	}

	@Test
	void aUsersCartKeepsItsItemsAndItsNameIsRefusedTwiceForThatUserOnly() throws Exception
	{
		AppContext ctx = TestContext.create();
		CartDB cartDB = new CartDB();
		CartItemDB itemDB = new CartItemDB();
		String cartID = ctx.getIdGenerator().getNextCartID(ctx.getSiteID());
		cartDB.insert(ctx, cartID, cart("Proofs", USER));
		CartItem item = new CartItem();
		item.setCartID(cartID);
		item.setDocVersionID(VERSION);
		itemDB.insert(ctx, ctx.getIdGenerator().getNextCartItemID(ctx.getSiteID()), item);

		Cart found = new Cart();
		// The lookup fills the passed object, and the boolean reports whether a row matched.
		assertTrue(cartDB.findCartByNameForUser(ctx, "Proofs", USER, found));
		assertEquals(cartID, found.getObjectID());
		CartItem foundItem = new CartItem();
		assertTrue(itemDB.findByCartIdAndDocVersionId(ctx, cartID, VERSION, foundItem));
		assertEquals(cartID, foundItem.getCartID());

		// The same name for the same user raises NameConflictException. The next insert, under
		// another user, must succeed.
		assertThrows(NameConflictException.class,
				() -> cartDB.insert(ctx, ctx.getIdGenerator().getNextCartID(ctx.getSiteID()), cart("Proofs", USER)));
		cartDB.insert(ctx, ctx.getIdGenerator().getNextCartID(ctx.getSiteID()), cart("Proofs", "00001_0000000502"));

		cartDB.markAsDeleted(ctx, cartID);
		assertFalse(cartDB.findCartByNameForUser(ctx, "Proofs", USER, new Cart()));
		// Only the cart was marked deleted, yet its item is no longer found through that cart
		// either.
		assertFalse(itemDB.findByCartIdAndDocVersionId(ctx, cartID, VERSION, new CartItem()));
	}
}
