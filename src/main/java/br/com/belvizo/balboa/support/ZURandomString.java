/*
 * Fills a fixed-length buffer with characters drawn uniformly by SecureRandom from the 62 symbols.
 * Each call overwrites the shared buffer and returns a new String built from it.
 */
package br.com.belvizo.balboa.support;

import java.security.SecureRandom;

/**
 * Random letters and digits, used as the developer payload of a purchase.
 */
public class ZURandomString
{
    private static final String     SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom      random = new SecureRandom();
    private final char[]            buffer;

    public ZURandomString(int length)
    {
        // The length is fixed per instance; a negative length throws NegativeArraySizeException.
        this.buffer = new char[length];
    }

    public String nextString()
    {
        for(int i = 0; i < this.buffer.length; ++i)
        {
            this.buffer[i] = SYMBOLS.charAt( this.random.nextInt( SYMBOLS.length() ) );
        }

        return new String( this.buffer );
    }
}
