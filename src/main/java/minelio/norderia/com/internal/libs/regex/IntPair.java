/*
 * Holds two ints as one value for use as a map or set key; equal pairs always give equal hash
 * codes.
 */
package minelio.norderia.com.internal.libs.regex;

import java.io.Serializable;

/**
 * Serializable pair of ints, compared and hashed by both values.
 */
public class IntPair implements Serializable
    {
    private int first;
    private int second;

    public IntPair(int first, int second)
        {
        this.first = first;
        this.second = second;
        }

    public int getFirst()
        {
        return first;
        }

    @Override
    public boolean equals(Object other)
        {
        if (other == this)
            return true;

        if (other == null)
            return false;

        if (!(other instanceof IntPair))
            return false;

        IntPair otherPair = (IntPair)other;
        return this.second == otherPair.second &&
                this.first  == otherPair.first;
        }

    @Override
    public int hashCode()
        {
        // XOR is symmetric, so (1, 2) and (2, 1) share hash 3 while still being unequal.
        return second ^ first;
        }
    }
