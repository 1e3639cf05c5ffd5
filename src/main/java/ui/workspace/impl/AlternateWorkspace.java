/*
 * Adds no behaviour to Workspace. Both constructors pass straight through, and the two-argument
 * one is the one XML inflation calls, so only the class differs.
 */
package ui.workspace.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvovo.launcher.Workspace;

/**
 * The workspace WorkspaceViewFactory inflates when Launcher.useAlternateWorkspace is set.
 */
public class AlternateWorkspace extends Workspace {
    public AlternateWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlternateWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
