package com.example.antistorm2

/**
 * The red and blue channels (0..255) of one pixel, from the ARGB int that Bitmap.getPixel returns.
 */
data class SimpleColor(val r: Int, val b: Int) {
    constructor(argb: Int) : this((argb shr 16) and 0xFF, argb and 0xFF)
}
