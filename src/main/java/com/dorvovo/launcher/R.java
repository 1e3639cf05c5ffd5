package com.dorvovo.launcher;

public final class R {
}
