package com.dorvovo.launcher;

/**
 * Declares no constants, so no integer resource is reachable by name here.
 */
public final class R$integer {
}
