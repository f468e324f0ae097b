package com.fentenia.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A vertical menu of floating buttons. It adds its own toggle button below the buttons given in
 * the layout; those are shown only while the menu is open. close() hides them again.
 */
public class FloatingActionMenu extends LinearLayout {
    private final FloatingActionButton toggle;
    private boolean open;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        toggle = new FloatingActionButton(context);
        toggle.setImageResource(android.R.drawable.ic_menu_call);
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOpen(!open);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(toggle);
        setOpen(false);
    }

    /**
     * Closes the menu. There is no animation, so animate is ignored.
     */
    public void close(boolean animate) {
        setOpen(false);
    }

    private void setOpen(boolean open) {
        this.open = open;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != toggle) {
                child.setVisibility(open ? VISIBLE : GONE);
            }
        }
    }
}
