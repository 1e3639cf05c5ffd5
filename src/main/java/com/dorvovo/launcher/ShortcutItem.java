package com.dorvovo.launcher;

/**
 * ItemInfo plus a label, a selection flag and a FolderItem.
 */
class ShortcutItem extends ItemInfo {
    CharSequence label;
    boolean selected;
    FolderItem folder;
}
