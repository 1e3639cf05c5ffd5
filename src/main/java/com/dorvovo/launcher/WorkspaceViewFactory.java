/*
 * Inflater factory that replaces any tag whose name contains "Workspace" with AlternateWorkspace
 * or DefaultWorkspace, chosen by the launcher's useAlternateWorkspace flag at inflation time. For
 * other tags it returns null, so the inflater creates them itself. A failed workspace creation is
 * logged under "Launcher" and also returns null, so the inflater then tries the original tag.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import ui.workspace.impl.AlternateWorkspace;
import ui.workspace.impl.DefaultWorkspace;

class WorkspaceViewFactory implements LayoutInflater.Factory {
    final Launcher launcher;
    private LayoutInflater inflater;

    public WorkspaceViewFactory(Launcher launcher, LayoutInflater inflater) {
        super();
        this.launcher = launcher;
        this.inflater = inflater;
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;
        // This is a substring match, so a fully qualified name or any longer tag containing the
        // word is also replaced.
        if (name.contains("Workspace")){
            try{
                if(launcher.useAlternateWorkspace){
                    // The prefix is null because the full class name is already given.
                    view = inflater.createView(AlternateWorkspace.class.getName(), null, attrs);
                }else{
                    view = inflater.createView(DefaultWorkspace.class.getName(), null, attrs);
                }
            }catch (InflateException e){
                Log.e("Launcher",
                        "HomeFactory::onCreateView InflateExecption: "+e);
            }catch (ClassNotFoundException ec){
                Log.e("Launcher",
                        "HomeFactory::onCreateView ClassNotFoundException: "+ec);
            }catch (Exception eg){
                Log.e("Launcher",
                        "HomeFactory::onCreateView Exception: "+eg);
            }
        }
        return view;
    }
}
