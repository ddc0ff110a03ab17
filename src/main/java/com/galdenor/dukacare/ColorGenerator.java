/*
 * Maps any key to one colour of a fixed fifteen-colour palette by its hash code; MATERIAL is the
 * only instance, since the constructor is private.
 */
package com.galdenor.dukacare;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

/**
 * Picks a tile colour for a key from a fixed palette; the same key always gets the same colour.
 */
public class ColorGenerator {

    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            Color.parseColor("#E53935"),
            Color.parseColor("#D81B60"),
            Color.parseColor("#8E24AA"),
            Color.parseColor("#5E35B1"),
            Color.parseColor("#3949AB"),
            Color.parseColor("#1E88E5"),
            Color.parseColor("#0288D1"),
            Color.parseColor("#00838F"),
            Color.parseColor("#00897B"),
            Color.parseColor("#43A047"),
            Color.parseColor("#558B2F"),
            Color.parseColor("#EF6C00"),
            Color.parseColor("#F4511E"),
            Color.parseColor("#6D4C41"),
            Color.parseColor("#546E7A")));

    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        // Masking with Integer.MAX_VALUE clears the sign bit so the index is never negative: a
        // hash of -1 becomes 2147483647, and 2147483647 % 15 is 7. A null key throws
        // NullPointerException.
        return colors.get((key.hashCode() & Integer.MAX_VALUE) % colors.size());
    }
}
