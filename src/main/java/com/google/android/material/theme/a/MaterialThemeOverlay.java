/*
 * Wraps a Context in the theme overlay named by a view's materialThemeOverlay attribute, which is
 * resolved from the attribute set and the default style. A wrapper is built only when that id is
 * nonzero and differs from the theme of the incoming wrapper. The view's own android:theme, or the
 * app theme attribute when that is absent, is then applied over it with force, so the view's theme
 * wins on shared attributes. Each helper recycles its TypedArray before returning.
 */
package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R.attr;

public class MaterialThemeOverlay
{
    private static final int[] ANDROID_THEME_OVERLAY_ATTRS = new int[] {
        android.R.attr.theme, attr.theme
    };
    private static final int[] MATERIAL_THEME_OVERLAY_ATTR = new int[] {
        attr.materialThemeOverlay
    };

    private static int obtainAndroidThemeOverlayId(final Context context, final AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);
        final int androidThemeId = typedArray.getResourceId(0, 0);
        final int appThemeId = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        // The platform attribute wins; when both are 0 the result is 0, meaning no theme to apply.
        if (androidThemeId == 0) {
            return appThemeId;
        }
        return androidThemeId;
    }

    private static int obtainMaterialThemeOverlayId(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
        final int resourceId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return resourceId;
    }

    public static Context wrap(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        final int materialOverlayId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
        // Comparing with the theme the wrapper was built from means that calling wrap on its own
        // result returns it unchanged instead of stacking a second wrapper.
        final boolean alreadyWrapped = context instanceof ContextThemeWrapper && ((ContextThemeWrapper)context).getThemeResId() == materialOverlayId;
        if (materialOverlayId != 0 && !alreadyWrapped) {
            final ContextThemeWrapper wrapper = new ContextThemeWrapper(context, materialOverlayId);
            final int themeOverlayId = obtainAndroidThemeOverlayId(context, attrs);
            if (themeOverlayId != 0) {
                wrapper.getTheme().applyStyle(themeOverlayId, true);
            }
            return wrapper;
        }
        return context;
    }
}
