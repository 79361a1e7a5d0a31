/*
 * Host shim, not app code: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class,
 * which the SDK 35 runtime lacks. An empty class lets WallpaperManager load under the tests.
 */
package android.app.wallpaper;

/**
 * Final and empty: nothing can extend it, and it has no members to call.
 */
public final class WallpaperDescription {
}
