/*
 * Checks catalogue products fetched by ID through ZUProductManager: a parcel round trip must
 * return the catalogue's own object, isPurchased must follow free items and single activations,
 * and a Spanish product must lead to its language's promo and legacy SKU. Every lookup goes
 * through product(), so each assertion sees the singletons' current state, including activations
 * made earlier in the same test.
 */
package br.com.belvizo.balboa.models.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUPromoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZUProductTest {

    /**
     * The assertSame checks below rely on two lookups of one ID returning the same object.
     */
    private static ZUProduct product(String id) {
        return ZUProductManager.getInstance().getProductWithID(id);
    }

    @Test
    public void parcelHandsBackTheCatalogueInstance() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(product("pt.c2.v3"), 0);
        // Rewinds the parcel so the read starts at the written product rather than past the end of
        // the data.
        parcel.setDataPosition(0);
        // assertSame rather than assertEquals: the parcel must resolve back to the catalogue's own
        // object, not to a copy.
        assertSame(product("pt.c2.v3"), parcel.readParcelable(ZUProduct.class.getClassLoader()));
        parcel.recycle();
    }

    @Test
    public void purchasedWhenFreeOrBoughtAlone() {
        assertTrue(product("pt.c1.v1").isPurchased());
        // pt.c1.v1 counts as purchased with no activation, while pt.c1.v2 needs one.
        assertFalse(product("pt.c1.v2").isPurchased());

        // Activating pt.c1.v2 unlocks only that product; its neighbour pt.c1.v3 stays locked, so
        // one purchase does not open its whole collection.
        ZUProductManager.getInstance().activateProductWithID("pt.c1.v2", false);
        assertTrue(product("pt.c1.v2").isPurchased());
        assertFalse(product("pt.c1.v3").isPurchased());
    }

    @Test
    public void promoOfACollectionAndItsLegacyItems() {
        ZUPromo promo = product("es.c2.v1").getPromo();
        assertEquals("es.all", promo.getPromoID());
        // The paid products of the three Spanish collections
        assertEquals(6, promo.getTotalProducts());
        assertSame(promo, ZUPromoManager.getInstance().promoWithLanguage("es"));

        // The second argument names a legacy SKU, and only the SKU of the product's own language
        // contains it.
        assertTrue(ZUPromoManager.getInstance().legacyItemsContainsProduct(product("es.c2.v1"), "es.legacy.all"));
        assertFalse(ZUPromoManager.getInstance().legacyItemsContainsProduct(product("es.c2.v1"), "pt.legacy.all"));

        // A legacy sku unlocks its language's products and no others
        ZUProductManager.getInstance().activateProductWithID("es.legacy.all", false);
        assertTrue(product("es.c3.v3").isPurchased());
        assertFalse(product("pt.c3.v3").isPurchased());
    }
}
