package com.dorvovo.launcher;

/**
 * Declares no constants, so no raw resource is reachable by name here.
 */
public final class R$raw {
}
