/*
 * When run, grays out the folder by applying its shared gray color filter to both its top and
 * bottom images.
 */
package com.dorvovo.launcher;

class ApplyFilterRunnable implements Runnable {

    final FolderEditLayout folder;

    ApplyFilterRunnable(FolderEditLayout folder) {
        this.folder = folder;
    }

    @Override
    public void run() {
            folder.topImage.setColorFilter(folder.grayFilter);
            folder.bottomImage.setColorFilter(folder.grayFilter);
    }
}
