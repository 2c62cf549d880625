package com.quararix.android.apps.battleship.ui.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class Utils {

    /**
     * The font every screen uses unless it names another.
     */
    private static final String DEFAULT_FONT = "font/tahoma.TTF";

    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static void overrideFonts(Context context, View view) {
        overrideFonts(context, view, DEFAULT_FONT);
    }

    /**
     * Sets the font asset on the view, if it is a TextView, and on every TextView below it.
     */
    public static void overrideFonts(Context context, View view, String fontAsset) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideFonts(context, group.getChildAt(i), fontAsset);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(getTypeface(context, fontAsset));
        }
    }

    /**
     * The versionName of the manifest, or an empty string when it cannot be read.
     */
    public static String getSoftwareVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static synchronized Typeface getTypeface(Context context, String fontAsset) {
        Typeface typeface = typefaces.get(fontAsset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontAsset);
            typefaces.put(fontAsset, typeface);
        }
        return typeface;
    }

    private Utils() {
    }
}
