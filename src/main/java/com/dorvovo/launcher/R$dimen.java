package com.dorvovo.launcher;

/**
 * Declares no constants, so no dimension resource is reachable by name here.
 */
public final class R$dimen {
}
