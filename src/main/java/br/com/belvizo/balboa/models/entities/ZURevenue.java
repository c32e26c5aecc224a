package br.com.belvizo.balboa.models.entities;

/**
 * A price as Play's billing gives it: micros of the currency (1990000 is 1.99) and its code.
 */
public class ZURevenue
{
    private int             priceAmountMicros;
    private String          currencyCode;

    /**
     * Being an int, the amount holds at most 2147483647 micros, about 2147.48 of the currency.
     */
    public ZURevenue(int priceAmountMicros, String currencyCode)
    {
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
    }

    public double getPrice()
    {
        return this.priceAmountMicros / 1000000.0;
    }

    public String getCurrencyCode()
    {
        return this.currencyCode;
    }
}
