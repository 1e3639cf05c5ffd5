package com.dorvovo.launcher;

public final class R$drawable {
    public static final int qw_copyright_applicationbar_bg = 2130837628;
    
    public static final int qw_copyright_applicationbar_return = 2130837629;
    
    public static final int qw_copyright_applicationbar_return_bg = 2130837630;
    
    public static final int qw_copyright_applicationbar_return_pressed = 2130837631;
    
    public static final int qw_copyright_logo = 2130837632;
    
    public static final int qw_copyright_menu_about = 2130837633;
}
