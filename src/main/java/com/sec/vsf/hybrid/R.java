package com.sec.vsf.hybrid;

/**
 * Provides an abstract access to resources IDs.
 * 
 */

public final class R
{
    public static final class style
    {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
        public static final int CustomTheme = 2131099650;
    }
}
