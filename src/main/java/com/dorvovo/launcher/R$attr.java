package com.dorvovo.launcher;

/**
 * Declares no constants, so no attribute is reachable by name here.
 */
public final class R$attr {
}
