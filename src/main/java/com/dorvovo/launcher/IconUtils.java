/*
 * Builds fixed-size launcher icon bitmaps for activity class names. When the class loads, a check
 * for the theme archive decides which of two static maps gets filled. One maps class names to PNG
 * files extracted from the archive; the other maps them to bundled drawable resources.
 * getIconBitmap uses the file map when it exists and the resource map otherwise, and draws date
 * text onto the calendar icon. All drawing goes through one shared Canvas and scratch Rect,
 * serialized by locking that canvas, and initPaints sets sizes and paints lazily on first use.
 * Tile backgrounds are chosen per component and stored through a content provider, so a named
 * component keeps the same tile on later draws.
 */
package com.dorvovo.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.TableMaskFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class IconUtils {
    /**
     * Set when the theme archive existed at class load; loadThemedIcon then reads icons from the
     * extracted files instead of drawing.
     */
    private static boolean themeEnabled = false;
    /**
     * -1 means initPaints has not run yet; every drawing entry point checks this before using any
     * size.
     */
    private static int targetWidth = -1;
    private static int targetHeight = -1;
    /**
     * Every produced bitmap is cellWidth by cellHeight; initPaints makes it square from the
     * icon_cell_size dimension.
     */
    private static int cellWidth = -1;
    private static int cellHeight = -1;
    private static final Paint textPaint = new Paint();
    private static final Paint blurPaint = new Paint();
    private static final Paint shadowPaint = new Paint();
    private static final Paint glowPaint = new Paint();
    private static final Paint dimPaint = new Paint();
    private static final Rect tempRect = new Rect();
    /**
     * Holds a drawable's bounds while it is drawn so they can be restored; shared, so it is
     * touched only under the drawCanvas lock.
     */
    private static final Rect savedBounds = new Rect();
    /**
     * The single canvas reused for every icon, also used as the lock that serializes the static
     * sizes, savedBounds and the canvas target bitmap.
     */
    private static final Canvas drawCanvas = new Canvas();
    /**
     * Class name to theme file name; non-null only when the archive exists, which is how
     * getIconBitmap picks the theme path.
     */
    private static HashMap iconFileNames;
    /**
     * Class name to drawable resource id; filled only when no archive exists.
     */
    private static HashMap iconResIds;
    /**
     * Applied to the calendar text canvases to add anti-aliasing and bitmap filtering to the drawn
     * text.
     */
    private static DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Five tile backgrounds loaded once on the first tiled draw; indices 0, 1 and 4 hold one
     * drawable and 2 and 3 the other.
     */
    private static Drawable[] placeholderDrawables;
    static int[] badgeColors = new int[]{Color.RED, Color.GREEN, Color.BLUE};
    static int badgeIndex = 0;
    /**
     * Picks a tile index for components that have no stored one.
     */
    private static final Random random = new Random();
    private static int seedCounter = 0;

    // Icons come from the theme archive when it is present, otherwise from bundled resources.
    static {
        // Everything drawn on the shared canvas gets bitmap filtering, with no flags cleared.
        drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        // The archive's presence alone selects the theme path, whether or not extraction below
        // succeeds.
        if (new File("/system/media/qualwin.zip").exists()) {
            themeEnabled = true;
            try {
                // An extraction failure is only logged; the file-name map below is still filled,
                // so entries may name files that were never written.
                unzipTheme("/system/media/qualwin.zip", "/data/data/com.dorvovo.launcher/");
            } catch (Exception e) {
                Log.e("Launcher.Utilities", "Exception e:" + e + "   ===================");
            }
            // Keys are full activity class names; two music activities share the same file.
            putIconFileName("com.android.mms.ui.ConversationList", "theme_qualwin_style_sms.png");
            putIconFileName("com.android.email.activity.Welcome", "theme_qualwin_style_mail.png");
            putIconFileName("com.android.contacts.DialtactsActivity", "theme_qualwin_style_call.png");
            putIconFileName("com.android.contacts.DialtactsContactsEntryActivity", "theme_qualwin_style_contacts.png");
            putIconFileName("com.android.deskclock.DeskClock", "theme_qualwin_style_clock.png");
            putIconFileName("com.android.browser.BrowserActivity", "theme_qualwin_style_browser.png");
            putIconFileName("com.android.soundrecorder.SoundRecorder", "theme_qualwin_style_soundrecorder.png");
            putIconFileName("com.android.settings.Settings", "theme_qualwin_style_settings.png");
            putIconFileName("com.android.calculator2.Calculator", "theme_qualwin_style_caculator.png");
            putIconFileName("com.cooliris.media.Gallery", "theme_qualwin_style_photoes.png");
            putIconFileName("com.android.camera.Camera", "theme_qualwin_style_camera.png");
            putIconFileName("com.android.music.VideoBrowserActivity", "theme_qualwin_style_ipod.png");
            putIconFileName("com.android.music.MusicBrowserActivity", "theme_qualwin_style_ipod.png");
            putIconFileName("com.google.android.maps.MapsActivity", "theme_qualwin_style_maps.png");
            putIconFileName("com.vifm.ViFMActivity", "theme_qualwin_style_fm.png");
            putIconFileName("qualwin.android.calendar.LaunchActivity", "theme_qualwin_style_calendar.png");
            putIconFileName("com.chaozh.iReader.ui.activity.WelcomeActivity", "theme_qualwin_style_ibooks.png");
            putIconFileName("com.moji.mjweather.MainActivity", "theme_qualwin_style_weather.png");
            putIconFileName("com.lanteanstudio.compass.CompassActivity", "theme_qualwin_style_compass.png");
            putIconFileName("com.example.android.notepad.NotesList", "theme_qualwin_style_notes.png");
            putIconFileName("com.youku.beta_1_6.Activity_Agreement", "theme_qualwin_style_youtube.png");
            putIconFileName("com.android.ElecTorch.ElecTorch", "theme_qualwin_style_electorch.png");
            putIconFileName("com.kingsoft.android.bin.Launch", "theme_qualwin_style_ciba.png");
            putIconFileName("com.rovio.ka3d.App", "theme_qualwin_style_angrybird.png");
            putIconFileName("com.halfbrick.fruitninja.FruitNinjaActivity", "theme_qualwin_style_fruitninja.png");
            putIconFileName("com.a0soft.gphone.app2sd.pro.MainWnd", "theme_qualwin_style_app2sd.png");
            putIconFileName("com.baidu.input.ConfigActivity", "theme_qualwin_style_baidupinyin.png");
            putIconFileName("com.estrongs.android.pop.view.FileExplorerActivity", "theme_qualwin_style_filebrowser.png");
            putIconFileName("com.android.quicksearchbox.SearchActivity", "theme_qualwin_style_google_search.png");
            putIconFileName("com.google.android.talk.SigningInActivity", "theme_qualwin_style_google_talk.png");
            putIconFileName("com.android.vending.AssetBrowserActivity", "theme_qualwin_style_market.png");
            putIconFileName("com.pica.msn.SplashActivity", "theme_qualwin_style_msn.png");
            putIconFileName("com.dataviz.dxtg.common.launcher.android.LauncherActivity", "theme_qualwin_style_office.png");
            putIconFileName("com.google.android.gm.ConversationListActivityGmail", "theme_qualwin_style_gmail.png");
            putIconFileName("com.tencent.qq.SplashActivity", "theme_qualwin_style_qq.png");
            putIconFileName("com.tencent.mtt.MainActivity", "theme_qualwin_style_qqbrowser.png");
            putIconFileName("com.tencent.qqpinyin.SettingsActivity", "theme_qualwin_style_qqpinyin.png");
            putIconFileName("com.qq.reader.SplashActivity", "theme_qualwin_style_qqreader.png");
            putIconFileName("com.android.stk.StkLauncherActivity", "theme_qualwin_style_sim_tool.png");
            putIconFileName("com.android.voicedialer.VoiceDialerActivity", "theme_qualwin_style_voicedialer.png");
            putIconFileName("com.google.android.voicesearch.RecognitionActivity", "theme_qualwin_style_voicesearch.png");
            putIconFileName("com.anifree.anipet.aquarium.engine.aniPet", "theme_qualwin_style_wallpaper.png");
        } else {
            // Without the archive, icons come from bundled drawables; several classes share one
            // resource, such as the two settings classes.
            putIconResId("com.android.appstore.JOYAppStoreActivity", R.drawable.ic_app_store);
            putIconResId("com.android.mms.ui.ConversationList", R.drawable.ic_messaging);
            putIconResId("com.android.email.activity.Welcome", R.drawable.ic_email);
            putIconResId("com.android.contacts.DialtactsActivity", R.drawable.ic_phone);
            putIconResId("com.android.contacts.DialtactsContactsEntryActivity", R.drawable.ic_contacts);
            putIconResId("com.android.clock.Clock", R.drawable.ic_clock);
            putIconResId("com.android.browser.BrowserActivity", R.drawable.ic_browser);
            putIconResId("com.android.soundrecorder.SoundRecorder", R.drawable.ic_sound_recorder);
            putIconResId("com.android.settings.Settings", R.drawable.ic_settings);
            putIconResId("com.android.settings.MainSettings", R.drawable.ic_settings);
            putIconResId("com.android.calculator2.Calculator", R.drawable.ic_calculator);
            putIconResId("com.android.camera.GalleryPicker", R.drawable.ic_gallery);
            putIconResId("com.android.camera.Camera", R.drawable.ic_camera);
            putIconResId("com.android.music.MusicBrowserActivity", R.drawable.ic_music);
            putIconResId("com.google.android.maps.MapsActivity", R.drawable.ic_maps);
            putIconResId("qualwin.android.calendar.LaunchActivity", R.drawable.ic_calendar);
            putIconResId("net.joyui.notes.ui.NotesListActivity", R.drawable.ic_notes);
            putIconResId("com.android.music.VideoList", R.drawable.ic_videos);
            putIconResId("com.android.quicksearchbox.SearchActivity", R.drawable.ic_search);
            putIconResId("com.android.vending.AssetBrowserActivity", R.drawable.ic_market);
            putIconResId("com.google.android.gm.ConversationListActivityGmail", R.drawable.ic_webmail);
            putIconResId("com.android.stk.StkLauncherActivity", R.drawable.ic_sim_toolkit);
            putIconResId("com.android.voicedialer.VoiceDialerActivity", R.drawable.ic_voice_dialer);
            putIconResId("com.google.android.voicesearch.RecognitionActivity", R.drawable.ic_voice_search);
            putIconResId("com.google.android.maps.PlacesActivity", R.drawable.ic_places);
            putIconResId("com.google.android.maps.driveabout.app.DestinationActivity", R.drawable.ic_navigation);
            putIconResId("com.google.android.maps.LatitudeActivity", R.drawable.ic_location_sharing);
            putIconResId("org.openintents.cmfilemanager.FileManagerActivity", R.drawable.ic_file_manager);
            putIconResId("com.qual.activity.ControlSDActivity", R.drawable.ic_file_manager);
            putIconResId("com.android.fm.radio.FMRadio", R.drawable.ic_fm_radio);
            putIconResId("qualwin.android.systemupdate.SystemUpdate", R.drawable.ic_system_update);
            putIconResId("com.noshufou.android.su.Su", R.drawable.ic_superuser);
            putIconResId("com.android.providers.downloads.ui.DownloadList", R.drawable.ic_downloads);
        }
    }

    /**
     * Returns null when the class has no mapped entry or no bitmap could be produced; otherwise a
     * cell-sized bitmap, with date text added for the calendar class.
     */
    public static Bitmap loadThemedIcon(Context context, String componentName) {
        // Only valid on the theme path, where the static block created this map; getIconBitmap
        // calls here only then.
        String fileName = (String) iconFileNames.get(componentName);
        if (fileName == null) {
            return null;
        }
        Bitmap icon;
        if (themeEnabled) {
            icon = loadIconFromPath(fileName, context);
        } else {
            icon = drawIconBitmap(null, context, false, false, null);
        }
        if (icon == null) {
            return null;
        }
        // The calendar icon gets live text: a bold white header at calendar_date_y and a black
        // body line at calendar_weekday_y, each centered across cellWidth; e.g. cellWidth 72 and a
        // 20-pixel-wide text give x = 26.
        if (componentName.equals(CalendarWatcher.CALENDAR_CLASS)) {
            Canvas canvas = new Canvas(icon);
            canvas.setDrawFilter(drawFilter);
            textPaint.setFakeBoldText(true);
            int headerSize = (int) context.getResources().getDimension(R.dimen.calendar_date_size);
            int headerYOffset = (int) context.getResources().getDimension(R.dimen.calendar_date_y);
            textPaint.setTextSize(headerSize);
            textPaint.setColor(Color.WHITE);
            String headerText = CalendarWatcher.getHeaderText();
            canvas.drawText(headerText, (cellWidth - textPaint.measureText(headerText)) / 2.0f, headerYOffset, textPaint);
            int bodySize = (int) context.getResources().getDimension(R.dimen.calendar_weekday_size);
            int bodyYOffset = (int) context.getResources().getDimension(R.dimen.calendar_weekday_y);
            textPaint.setTextSize(bodySize);
            textPaint.setColor(Color.BLACK);
            String bodyText = CalendarWatcher.getBodyText();
            canvas.drawText(bodyText, (cellWidth - textPaint.measureText(bodyText)) / 2.0f, bodyYOffset, textPaint);
        }
        return icon;
    }

    /**
     * A non-null file-name map means the theme path, so the lookup goes to loadThemedIcon and the
     * passed drawable is ignored; otherwise classes missing from the resource map get null.
     */
    public static Bitmap getIconBitmap(Context context, String componentName, Drawable icon) {
        if (iconFileNames != null) {
            return loadThemedIcon(context, componentName);
        }
        Integer mappedId = (Integer) iconResIds.get(componentName);
        if (mappedId == null) {
            return null;
        }
        int resourceId = mappedId.intValue();
        // A negative mapped id would draw the caller's own drawable instead of a resource.
        Drawable d = resourceId < 0 ? icon : context.getResources().getDrawable(resourceId);
        // Drawn without a tile, so the icon is stretched over the whole cell.
        Bitmap b = drawIconBitmap(d, context, false, false, null);
        // Same header and body overlay as in loadThemedIcon, drawn onto the fresh bitmap.
        if (componentName.equals(CalendarWatcher.CALENDAR_CLASS)) {
            Canvas canvas = new Canvas(b);
            canvas.setDrawFilter(drawFilter);
            textPaint.setFakeBoldText(true);
            int headerSize = (int) context.getResources().getDimension(R.dimen.calendar_date_size);
            int headerYOffset = (int) context.getResources().getDimension(R.dimen.calendar_date_y);
            textPaint.setTextSize(headerSize);
            textPaint.setColor(Color.WHITE);
            String headerText = CalendarWatcher.getHeaderText();
            canvas.drawText(headerText, (cellWidth - textPaint.measureText(headerText)) / 2.0f, headerYOffset, textPaint);
            int bodySize = (int) context.getResources().getDimension(R.dimen.calendar_weekday_size);
            int bodyYOffset = (int) context.getResources().getDimension(R.dimen.calendar_weekday_y);
            textPaint.setTextSize(bodySize);
            textPaint.setColor(Color.BLACK);
            String bodyText = CalendarWatcher.getBodyText();
            canvas.drawText(bodyText, (cellWidth - textPaint.measureText(bodyText)) / 2.0f, bodyYOffset, textPaint);
        }
        return b;
    }

    /**
     * Returns the input bitmap itself when it already has the target size. Otherwise it is redrawn
     * onto a tile through createIconBitmap with no component name, so the tile is random and not
     * stored. Java monitors are reentrant, so the nested drawCanvas lock inside drawIconBitmap
     * does not block.
     */
    static Bitmap fitBitmapToIcon(Bitmap bitmap, Context context) {
        Bitmap result;
        synchronized (drawCanvas) {
            if (targetWidth == -1) {
                initPaints(context);
            }
            if (bitmap.getWidth() == targetWidth && bitmap.getHeight() == targetHeight) {
                result = bitmap;
            } else {
                result = createIconBitmap(new BitmapDrawable(bitmap), context, null);
            }
        }
        return result;
    }

    /**
     * Tiled drawing; a non-null componentName keeps the same tile on later calls through the
     * stored index.
     */
    static Bitmap createIconBitmap(Drawable originalIcon, Context context, String componentName) {
        return drawIconBitmap(originalIcon, context, true, true, componentName);
    }

    /**
     * Renders the drawable into a new cellWidth x cellHeight ARGB bitmap while holding the canvas
     * lock. With onTile it first draws the component's background tile, then the icon into the
     * fixed icon_left..icon_bottom rect; without it the icon fills the whole cell.
     */
    static Bitmap drawIconBitmap(Drawable originalIcon, Context context, boolean onTile, boolean needPlatforms, String componentName) {
        Drawable icon;
        synchronized (drawCanvas) {
            if (targetWidth == -1) {
                initPaints(context);
            }
            int width = targetWidth;
            int height = targetHeight;
            icon = originalIcon;
            // A PaintDrawable has no natural size, so it gets the target size before being
            // measured.
            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                // A bitmap with unknown density (0) is scaled for the display so its intrinsic
                // size is in screen pixels.
                if (bitmapDrawable.getBitmap().getDensity() == 0) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();
            // Fits into the target box. A source smaller on both sides keeps its own size and is
            // never enlarged. A source larger on some side keeps the target on its longer edge and
            // scales the other by aspect; e.g. target 48 and source 96x64 give 48x32, and 40x60
            // gives 32x48. A larger square source stays 48x48, and a non-positive intrinsic width
            // leaves the target size.
            if (sourceWidth > 0) {
                if (width >= sourceWidth && height >= sourceHeight) {
                    if (sourceWidth < width && sourceHeight < height) {
                        width = sourceWidth;
                        height = sourceHeight;
                    }
                } else if (sourceWidth > sourceHeight) {
                    height = (int) (((float) width) / (((float) sourceWidth) / ((float) sourceHeight)));
                } else if (sourceHeight > sourceWidth) {
                    width = (int) (((float) height) * (((float) sourceWidth) / ((float) sourceHeight)));
                }
            }
            int cWidth = cellWidth;
            int cHeight = cellHeight;
            // A fresh bitmap per call; the shared canvas is pointed at it, so callers own the
            // result while the canvas is reused.
            Bitmap returnBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = drawCanvas;
            canvas.setBitmap(returnBitmap);
            int offsetX = (cWidth - width) / 2;
            int offsetY = (cHeight - height) / 2;
            if (onTile) {
                if (placeholderDrawables == null) {
                    placeholderDrawables = new Drawable[5];
                    placeholderDrawables[0] = context.getResources().getDrawable(R.drawable.icon_bg_a);
                    placeholderDrawables[1] = context.getResources().getDrawable(R.drawable.icon_bg_a);
                    placeholderDrawables[2] = context.getResources().getDrawable(R.drawable.icon_bg_b);
                    placeholderDrawables[3] = context.getResources().getDrawable(R.drawable.icon_bg_b);
                    placeholderDrawables[4] = context.getResources().getDrawable(R.drawable.icon_bg_a);
                }
                // Reuses the index stored for this component; -1 (nothing stored, or no name)
                // draws a random 0..4, which is saved only when a name exists.
                int tileIndex = queryIconColor(context, componentName);
                if (tileIndex < 0) {
                    tileIndex = random.nextInt(5);
                    if (componentName != null) {
                        saveIconColor(context, componentName, tileIndex);
                    }
                }
                // Any index read from storage is used directly, so stored values must stay within
                // 0..4.
                Drawable placeHolder = placeholderDrawables[tileIndex];
                if (placeHolder != null) {
                    // Bounds are saved and restored because the cached drawable is stretched to
                    // the full cell only for this draw.
                    savedBounds.set(placeHolder.getBounds());
                    placeHolder.setBounds(0, 0, cWidth, cHeight);
                    placeHolder.draw(canvas);
                    placeHolder.setBounds(savedBounds);
                }
            } else {
                // Untiled icons cover the full cell regardless of the fitted size computed above.
                width = cWidth;
                height = cHeight;
                offsetX = 0;
                offsetY = 0;
            }
            savedBounds.set(icon.getBounds());
            icon.setBounds(offsetX, offsetY, offsetX + width, offsetY + height);
            if (onTile) {
                // Tiled icons go into a fixed rect from dimension resources, replacing the
                // centered bounds set just above.
                int begin_x = (int) context.getResources().getDimension(R.dimen.icon_left);
                int begin_y = (int) context.getResources().getDimension(R.dimen.icon_top);
                int end_x = (int) context.getResources().getDimension(R.dimen.icon_right);
                int end_y = (int) context.getResources().getDimension(R.dimen.icon_bottom);
                Log.e("Launcher.Utilities", "begin_x = " + begin_x + " begin_y = " + begin_y + " end_x = " + end_x + " end_y = " + end_y);
                icon.setBounds(begin_x, begin_y, end_x, end_y);
            }
            icon.draw(canvas);
            // Restores the caller's drawable to its own bounds so the stretch does not persist
            // outside this method.
            icon.setBounds(savedBounds);
            if (false) {
                Drawable overlay = context.getResources().getDrawable(R.drawable.icon_overlay);
                if (overlay != null) {
                    savedBounds.set(overlay.getBounds());
                    overlay.setBounds(0, 0, cWidth, cHeight);
                    overlay.draw(canvas);
                    overlay.setBounds(savedBounds);
                }
            }
            return returnBitmap;
        }
    }

    /**
     * Loads an extracted theme PNG by name from the launcher's data directory and draws it without
     * a tile; returns null when no drawable could be created from the file.
     */
    static Bitmap loadIconFromPath(String fileName, Context context) {
        Bitmap returnBitmap;
        synchronized (drawCanvas) {
            if (targetWidth == -1) {
                initPaints(context);
            }
            int width = targetWidth;
            int height = targetHeight;
            BitmapDrawable icon = (BitmapDrawable) Drawable.createFromPath("/data/data/com.dorvovo.launcher/" + fileName);
            if (icon == null) {
                returnBitmap = null;
            } else {
                // Same density fix as in drawIconBitmap, so the intrinsic size is in screen
                // pixels.
                if (icon.getBitmap().getDensity() == 0) {
                    icon.setTargetDensity(context.getResources().getDisplayMetrics());
                }
                int sourceWidth = icon.getIntrinsicWidth();
                int sourceHeight = icon.getIntrinsicHeight();
                if (sourceWidth > 0) {
                    if (width >= sourceWidth && height >= sourceHeight) {
                        if (sourceWidth < width && sourceHeight < height) {
                            width = sourceWidth;
                            height = sourceHeight;
                        }
                    } else if (sourceWidth > sourceHeight) {
                        height = (int) (((float) width) / (((float) sourceWidth) / ((float) sourceHeight)));
                    } else if (sourceHeight > sourceWidth) {
                        width = (int) (((float) height) * (((float) sourceWidth) / ((float) sourceHeight)));
                    }
                }
                int cWidth = cellWidth;
                int cHeight = cellHeight;
                returnBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = drawCanvas;
                canvas.setBitmap(returnBitmap);
                int offsetX = (cWidth - width) / 2;
                int offsetY = (cHeight - height) / 2;
                savedBounds.set(icon.getBounds());
                // The image is stretched to the full cell size.
                icon.setBounds(0, 0, cWidth, cHeight);
                icon.draw(canvas);
                icon.setBounds(savedBounds);
            }
        }
        return returnBitmap;
    }

    /**
     * Stores the tile index as the "color" column for this component through the icon-color
     * provider; queryIconColor reads it back.
     */
    static void saveIconColor(Context context, String componentName, int color) {
        ContentValues values = new ContentValues();
        ContentResolver resolver = context.getContentResolver();
        values.put("name", componentName);
        values.put("color", color);
        resolver.insert(IconColorUris.CONTENT_URI, values);
    }

    /**
     * The map has no initializer, so the first call from the static block creates it.
     */
    private static void putIconResId(String componentName, int iconResId) {
        if (iconResIds == null) {
            iconResIds = new HashMap();
        }
        iconResIds.put(componentName, iconResId);
    }

    /**
     * Extracts every entry in the archive under outputDir, copying each file 1 KB at a time. File
     * paths are joined to outputDir without a separator, so outputDir must end with one. An
     * existing file is truncated and overwritten.
     */
    private static void unzipTheme(String zipPath, String outputDir) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        while (true) {
            ZipEntry ze = zis.getNextEntry();
            if (ze == null) {
                break;
            }
            String fileName = ze.getName();
            if (ze.isDirectory()) {
                // Directory entry names end with a slash, which is cut before mkdirs creates the
                // whole path.
                String folderName = fileName.substring(0, fileName.length() - 1);
                new File(outputDir + File.separator + folderName).mkdirs();
                continue;
            }
            File outputFile = new File(outputDir + fileName);
            outputFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            while (true) {
                int len = zis.read(buffer);
                if (len == -1) {
                    break;
                }
                fos.write(buffer, 0, len);
                fos.flush();
            }
            fos.close();
        }
        zis.close();
    }

    /**
     * Returns the stored tile index for the component, or -1 when the name is null or no row
     * matches; drawIconBitmap treats any negative value as nothing stored.
     */
    static int queryIconColor(Context context, String componentName) {
        if (componentName == null) {
            return -1;
        }
        Cursor cursor = context.getContentResolver().query(IconColorUris.CONTENT_URI, new String[]{"color"}, "name=?", new String[]{componentName}, null);
        try {
            // Only the first matching row counts if several were inserted for one name.
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return -1;
        } finally {
            // Runs after either return, so the cursor is closed even when reading throws.
            cursor.close();
        }
    }

    private static void putIconFileName(String componentName, String fileName) {
        if (iconFileNames == null) {
            iconFileNames = new HashMap();
        }
        iconFileNames.put(componentName, fileName);
    }

    /**
     * Makes the target and cell sizes square from dimension resources and prepares the effect
     * paints. The blur radius scales with density; e.g. 5 at density 1.5 gives 7.5 px. dimPaint
     * reduces saturation to 0.2 and draws at alpha 136 of 255. Callers run it under the drawCanvas
     * lock.
     */
    private static void initPaints(Context context) {
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        targetWidth = (int) resources.getDimension(R.dimen.icon_target_size);
        targetHeight = targetWidth;
        cellWidth = (int) resources.getDimension(R.dimen.icon_cell_size);
        cellHeight = cellWidth;
        blurPaint.setMaskFilter(new BlurMaskFilter(5.0f * density, BlurMaskFilter.Blur.NORMAL));
        shadowPaint.setColor(-15616);
        shadowPaint.setMaskFilter(TableMaskFilter.CreateClipTable(0, 30));
        glowPaint.setColor(-29184);
        glowPaint.setMaskFilter(TableMaskFilter.CreateClipTable(0, 30));
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.2f);
        dimPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        dimPaint.setAlpha(136);
    }

    /**
     * Gives the smallest power of two at or above n for positive n within the mask's range. mask
     * slides down to the top set bit of n >> 1, every lower bit is filled, and one is added. E.g.
     * n = 5: bits 2 becomes 3, then 4, which is not 5, so the result is 8. For n = 8, bits 4
     * becomes 7 then 8, which equals n, so 8. n = 1 gives 1 and n = 0 gives 2.
     */
    static int nextPowerOfTwo(int n) {
        int mask = 134217728;
        int bits = n >> 1;
        while (mask != 0 && (bits & mask) == 0) {
            mask >>= 1;
        }
        while (mask != 0) {
            bits |= mask;
            mask >>= 1;
        }
        bits++;
        if (bits != n) {
            return bits << 1;
        }
        return bits;
    }
}
