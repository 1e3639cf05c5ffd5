package com.dorvovo.launcher;

/**
 * Declares no constants, so no boolean resource is reachable by name here.
 */
public final class R$bool {
}
