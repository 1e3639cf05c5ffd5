/*
 * Prints the launcher's home screen as text and asserts nothing: it installs eighteen sample apps
 * plus a calculator, starts the launcher, then writes each icon page after the search page, and
 * the dock, as a grid of titles to standard output.
 */
package com.dorvovo.launcher;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the real Launcher with some sample apps installed, as Android starts it from the HOME
 * intent, and prints what its home screen shows: `mvn -B -ntp -q test -Dtest=ShowHome`.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowHome {
    private static final String[] APPS = {"Phone", "Messaging", "Camera", "Browser", "Music", "Maps",
            "Clock", "Contacts", "Email", "Gallery", "Notes", "Settings", "Videos", "Weather", "Radio",
            "Files", "Compass", "Voice Recorder"};

    @Test
    public void show() {
        for (String name : APPS) {
            // Package names are the titles lowercased with spaces removed, so "Voice Recorder"
            // becomes com.example.voicerecorder.
            String pkg = "com.example." + name.toLowerCase().replace(" ", "");
            TestApps.install(pkg, pkg + ".Main", name);
        }
        TestApps.install("com.android.calculator2", "com.android.calculator2.Calculator", "Calculator");
        Launcher launcher = TestApps.start().get();
        Workspace workspace = launcher.getWorkspace();
        StringBuilder out = new StringBuilder("\nHome screen: " + workspace.getScreenCount()
                + " pages, page 0 is the search page; page " + workspace.getCurrentScreen() + " shows\n");
        // Starts at 1 because page 0 is the search page, which has no icon grid.
        for (int i = 1; i < workspace.getScreenCount(); i++) {
            out.append("Page ").append(i).append(":\n").append(rows(workspace.getScreen(i)));
        }
        out.append("Dock:\n").append(rows(launcher.dock.getLayout()));
        System.out.println(out);
    }

    /** The titles of a page, one line per row of cells ("-" for an empty cell). */
    private static String rows(CellLayout layout) {
        // The grid is sized from the layout's row and column counts and indexed [row][column]; a
        // child placed outside them would throw.
        String[][] cells = new String[layout.getCountY()][layout.getCountX()];
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            // Spans are ignored, so a wider item fills only its first cell.
            cells[lp.cellY][lp.cellX] = ((FolderInfo) child).getIconView().getText().toString();
        }
        StringBuilder out = new StringBuilder();
        for (String[] row : cells) {
            out.append("   ");
            for (String title : row) {
                // Each title is left-aligned in a 16-character column; a longer one pushes the
                // rest of its row right.
                out.append(String.format(" %-16s", title == null ? "-" : title));
            }
            out.append('\n');
        }
        return out.toString();
    }
}
