package com.dorvovo.launcher;

/**
 * Declares no constants, so no color resource is reachable by name here.
 */
public final class R$color {
}
