/*
 * Builds a suggestion row that, once inflated, finds its text and icon children and wires its
 * click and long-press listeners. The adapter fills mPosition, suggestionClickListener and the
 * children in getView before the row is shown.
 */
package com.android.quicksearchbox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovo.launcher.R;

/**
 * One row of the suggestion list (an app): its title and icon. Clicks and long presses go to the
 * suggestion listener with the row's position.
 */
public class DefaultSuggestionView extends LinearLayout {

    int mPosition;
    SuggestionClickListener suggestionClickListener;
    TextView text;
    ImageView icon;

    public DefaultSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every row layout must supply these ids, because the adapter writes to text on each bind.
        text = (TextView) findViewById(R.id.text1);
        icon = (ImageView) findViewById(R.id.icon1);
        setOnClickListener(new DefaultSuggestionClickListener(this));
        setOnLongClickListener(new DefaultSuggestionLongClickListener(this));
    }
}
