/*
 * Thin static wrappers over Color.parseColor, which returns a packed ARGB int.
 */
package com.mivorio.dev236075.app245542;

import android.graphics.Color;

/**
 * Parses the colour strings the screens give their status text ("#rrggbb"); an unknown string
 * throws IllegalArgumentException, which the screens catch.
 */
final class ColorParser
{
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private ColorParser()
    {
    }

    static int parseColor(String color)
    {
        return Color.parseColor(color);
    }

    /**
     * An alias of parseColor, which behaves the same way, including its exceptions.
     */
    static int parse(String color)
    {
        return parseColor(color);
    }
}
