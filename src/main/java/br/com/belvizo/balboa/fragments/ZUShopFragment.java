package br.com.belvizo.balboa.fragments;

import br.com.belvizo.balboa.models.entities.ZURevenue;

/**
 * Purchase fragment selling the language bundle; subclasses fill in its revenue from the loaded
 * details.
 */
public abstract class ZUShopFragment extends ZUPurchaseFragment
{
    protected ZURevenue revenueLanguageBundle;

    @Override
    protected String fragmentName()
    {
        // Uses the runtime subclass name, so each concrete shop passes its own name to the
        // purchase activation.
        return getClass().getSimpleName();
    }
}
