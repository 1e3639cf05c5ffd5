package com.dorvovo.launcher;

/**
 * Declares no constants, so no array resource is reachable by name here.
 */
public final class R$array {
}
