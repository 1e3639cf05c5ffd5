package com.dorvovo.launcher;

/**
 * ItemInfo plus a label, a selection flag and a FolderInfo.
 */
class ShortcutItem extends ItemInfo {
    CharSequence label;
    boolean selected;
    FolderInfo folder;
}
