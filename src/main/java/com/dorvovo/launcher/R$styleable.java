package com.dorvovo.launcher;

/**
 * Each array lists attribute IDs; an attribute's position in its array is its index in the
 * TypedArray from obtainStyledAttributes.
 */
public final class R$styleable {
    public static final int[] CellLayout = {
        2130771970, 2130771971, 2130771972, 2130771973,
        2130771974, 2130771975, 2130771976, 2130771977
    };
    
    public static final int[] TrailingAttrs = {
        2130771989
    };
    
    public static final int[] LeadingAttrs = {
        2130771968
    };
    
    public static final int[] ItemAttrs = {
        2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983,
        2130771984, 2130771985, 2130771986, 2130771987, 2130771988
    };
    
    /**
     * Holds the same single ID as LeadingAttrs.
     */
    public static final int[] SharedLeadingAttrs = {
        2130771968
    };
    
    /** Holds a single framework attribute. */
    public static final int[] FrameworkAttrs = {
        16842828
    };
    
    public static final int[] Workspace = {
        2130771969
    };
}
