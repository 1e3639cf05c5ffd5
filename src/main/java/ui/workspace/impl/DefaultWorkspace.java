/*
 * Adds nothing to Workspace; both constructors pass straight through, and XML inflation uses the
 * (Context, AttributeSet) one.
 */
package ui.workspace.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvovo.launcher.Workspace;

/**
 * The workspace WorkspaceViewFactory inflates by default.
 */
public class DefaultWorkspace extends Workspace {
    public DefaultWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
