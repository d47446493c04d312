/*
 * Subclass of the support library drawer layout that forwards each of its three view constructors
 * unchanged to the parent, adding no behaviour of its own.
 */
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

public class RepairedDrawerLayout extends DrawerLayout {
    public RepairedDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RepairedDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RepairedDrawerLayout(Context context) {
        super(context);
    }
}
