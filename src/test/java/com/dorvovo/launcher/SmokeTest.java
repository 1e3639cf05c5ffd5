package com.dorvovo.launcher;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        TestApps.install("com.example.b", "com.example.b.Main", "Bravo");
        TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        Launcher l = TestApps.start().get();
        Workspace w = l.getWorkspace();
        CellLayout first = (CellLayout) w.getChildAt(1);
        System.out.println("screens " + w.getScreenCount() + " children " + first.getChildCount());
        for (int i = 0; i < first.getChildCount(); i++) {
            FolderInfo f = (FolderInfo) first.getChildAt(i);
            System.out.println(f.getIconView().getText() + " " + ((ItemInfo) f.getTag()).cellX);
        }
    }
}
