/*
 * Caches Typefaces in a static map guarded by the synchronized get. Each asset name is loaded once
 * per process, and later calls return the same Typeface whatever Context they pass.
 */
package com.dornenex.nightmodecam.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets, each loaded once and cached by its asset name.
 */
public class Typefaces {

    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * A null name gives null, which leaves a view's default font.
     */
    public static synchronized Typeface get(Context context, String name) {
        if (name == null) return null;
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            // If createFromAsset throws for a missing asset, nothing is put in the cache.
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            cache.put(name, typeface);
        }
        return typeface;
    }
}
