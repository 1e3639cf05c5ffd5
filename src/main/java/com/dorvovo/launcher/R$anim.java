package com.dorvovo.launcher;

/**
 * Declares no constants, so no animation resource is reachable by name here.
 */
public final class R$anim {
}
