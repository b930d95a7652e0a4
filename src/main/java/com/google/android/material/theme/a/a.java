package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R.attr;

public class a
{
    private static final int[] a = new int[] {
        android.R.attr.theme, attr.theme
    };
    private static final int[] b_3 = new int[] {
        attr.materialThemeOverlay
    };

    private static int a(final Context context, final AttributeSet set) {
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(set, a);
        final int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        final int resourceId2 = obtainStyledAttributes.getResourceId(1, 0);
        obtainStyledAttributes.recycle();
        if (resourceId == 0) {
            return resourceId2;
        }
        return resourceId;
    }

    private static int b(final Context context, final AttributeSet set, final int n, final int n2) {
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(set, b_3, n, n2);
        final int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    public static Context c(final Context context, final AttributeSet set, final int n, final int n2) {
        final int materialOverlayId = b(context, set, n, n2);
        final boolean alreadyWrapped = context instanceof ContextThemeWrapper && ((ContextThemeWrapper)context).getThemeResId() == materialOverlayId;
        if (materialOverlayId != 0 && !alreadyWrapped) {
            final ContextThemeWrapper wrapper = new ContextThemeWrapper(context, materialOverlayId);
            final int themeOverlayId = a(context, set);
            if (themeOverlayId != 0) {
                wrapper.getTheme().applyStyle(themeOverlayId, true);
            }
            return wrapper;
        }
        return context;
    }
}
