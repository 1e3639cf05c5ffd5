package com.dorvovo.launcher;

/**
 * Declares no constants, so no XML resource is reachable by name here.
 */
public final class R$xml {
}
