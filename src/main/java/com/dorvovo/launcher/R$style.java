package com.dorvovo.launcher;

/**
 * Declares no constants, so no style is reachable by name here.
 */
public final class R$style {
}
