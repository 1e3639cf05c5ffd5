package com.dorvovo.launcher;

public final class R$string {
    public static final int qw_copyright_applicationbar_return = 2131296272;
    
    public static final int qw_copyright_applicationbar_title = 2131296271;
    
    public static final int qw_copyright_official_website = 2131296274;
    
    public static final int qw_copyright_string = 2131296273;
}
