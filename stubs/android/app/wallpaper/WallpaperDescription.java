package android.app.wallpaper;

/**
 * Test-side stand-in. Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its
 * method signatures, and the SDK 35 runtime jar lacks it, so WallpaperManager.getInstance fails without it.
 * Only the type is needed; nothing calls it on SDK 35.
 */
public final class WallpaperDescription {
}
