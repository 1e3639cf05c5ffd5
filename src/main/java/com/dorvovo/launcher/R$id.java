package com.dorvovo.launcher;

/**
 * Only this view ID is named; ProcessManagerView finds its children by raw ID.
 */
public final class R$id {
    public static final int qw_copyright_return = 2131230778;
}
