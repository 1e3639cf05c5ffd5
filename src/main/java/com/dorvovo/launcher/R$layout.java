package com.dorvovo.launcher;

/**
 * Only this layout is named; LiveFolder inflates its layouts by raw ID.
 */
public final class R$layout {
    public static final int qw_copyright = 2130903067;
}
