package com.dorvovo.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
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

/**
 * Static helpers sharing one canvas, paints, rects and sizes; every drawing path locks drawCanvas
 * because savedBounds and the canvas bitmap are reused.
 */
final class IconUtils {
    private static boolean themeEnabled = false;
    /**
     * -1 means initPaints has not run yet; each drawing path checks this under the lock and
     * initialises on first use.
     */
    private static int targetWidth = -1;
    private static int targetHeight = -1;
    private static int cellWidth = -1;
    private static int cellHeight = -1;
    private static final Paint textPaint = new Paint();
    private static final Paint blurPaint = new Paint();
    private static final Paint shadowPaint = new Paint();
    private static final Paint glowPaint = new Paint();
    private static final Paint dimPaint = new Paint();
    private static final Rect tempRect = new Rect();
    private static final Rect savedBounds = new Rect();
    private static final Canvas drawCanvas = new Canvas();
    private static HashMap iconFileNames;
    private static HashMap iconResIds;
    private static DrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);
    private static Drawable[] placeholderDrawables;
    static int[] badgeColors = new int[]{-65536, -16711936, -16776961};
    static int badgeIndex = 0;
    private static final Random random = new Random();
    private static int seedCounter = 0;

    // Icons come from the theme archive when it is present, otherwise from bundled resources.
    static {
        drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(4, 2));
        // Only one of the two maps is filled, depending on this check; the other stays null.
        if (new File("/system/media/qualwin.zip").exists()) {
            themeEnabled = true;
            try {
                // An extraction failure is only logged, so the file map is still filled and later
                // loads may return null.
                unzipTheme("/system/media/qualwin.zip", "/data/data/com.dorvovo.launcher/");
            } catch (Exception e) {
                Log.e("Launcher.Utilities", "Exception e:" + e + "   ===================");
            }
            // Keys are activity class names; several activities may share one file.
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
            // Several activities share one drawable id, such as the two settings entries.
            putIconResId("com.android.appstore.JOYAppStoreActivity", 2130837659);
            putIconResId("com.android.mms.ui.ConversationList", 2130837673);
            putIconResId("com.android.email.activity.Welcome", 2130837660);
            putIconResId("com.android.contacts.DialtactsActivity", 2130837648);
            putIconResId("com.android.contacts.DialtactsContactsEntryActivity", 2130837651);
            putIconResId("com.android.clock.Clock", 2130837650);
            putIconResId("com.android.browser.BrowserActivity", 2130837645);
            putIconResId("com.android.soundrecorder.SoundRecorder", 2130837674);
            putIconResId("com.android.settings.Settings", 2130837671);
            putIconResId("com.android.settings.MainSettings", 2130837671);
            putIconResId("com.android.calculator2.Calculator", 2130837646);
            putIconResId("com.android.camera.GalleryPicker", 2130837670);
            putIconResId("com.android.camera.Camera", 2130837649);
            putIconResId("com.android.music.MusicBrowserActivity", 2130837658);
            putIconResId("com.google.android.maps.MapsActivity", 2130837661);
            putIconResId("qualwin.android.calendar.LaunchActivity", 2130837647);
            putIconResId("net.joyui.notes.ui.NotesListActivity", 2130837668);
            putIconResId("com.android.music.VideoList", 2130837667);
            putIconResId("com.android.quicksearchbox.SearchActivity", 2130837656);
            putIconResId("com.android.vending.AssetBrowserActivity", 2130837666);
            putIconResId("com.google.android.gm.ConversationListActivityGmail", 2130837655);
            putIconResId("com.android.stk.StkLauncherActivity", 2130837672);
            putIconResId("com.android.voicedialer.VoiceDialerActivity", 2130837677);
            putIconResId("com.google.android.voicesearch.RecognitionActivity", 2130837678);
            putIconResId("com.google.android.maps.PlacesActivity", 2130837664);
            putIconResId("com.google.android.maps.driveabout.app.DestinationActivity", 2130837662);
            putIconResId("com.google.android.maps.LatitudeActivity", 2130837663);
            putIconResId("org.openintents.cmfilemanager.FileManagerActivity", 2130837653);
            putIconResId("com.qual.activity.ControlSDActivity", 2130837653);
            putIconResId("com.android.fm.radio.FMRadio", 2130837654);
            putIconResId("qualwin.android.systemupdate.SystemUpdate", 2130837676);
            putIconResId("com.noshufou.android.su.Su", 2130837675);
            putIconResId("com.android.providers.downloads.ui.DownloadList", 2130837652);
        }
    }

    /**
     * Requires the file map, which exists only when the theme archive was found; returns null for
     * unmapped components or unreadable files.
     */
    public static Bitmap loadThemedIcon(Context context, String componentName) {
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
        // The calendar icon gets today's header and body text drawn on it. Each line is centred in
        // the cell: with cellWidth 96 and text 40 wide, x is 28. cellWidth has been set by the
        // load above.
        if (componentName.equals("qualwin.android.calendar.LaunchActivity")) {
            Canvas canvas = new Canvas(icon);
            canvas.setDrawFilter(drawFilter);
            textPaint.setFakeBoldText(true);
            int dateSize = (int) context.getResources().getDimension(2131558453);
            int dateYOffset = (int) context.getResources().getDimension(2131558454);
            textPaint.setTextSize((float) dateSize);
            textPaint.setColor(-1);
            String dateText = CalendarWatcher.getHeaderText();
            canvas.drawText(dateText, (cellWidth - textPaint.measureText(dateText)) / 2.0f, (float) dateYOffset, textPaint);
            int wdvSize = (int) context.getResources().getDimension(2131558455);
            int wdvYOffset = (int) context.getResources().getDimension(2131558456);
            textPaint.setTextSize((float) wdvSize);
            textPaint.setColor(-16777216);
            String wdvText = CalendarWatcher.getBodyText();
            canvas.drawText(wdvText, (cellWidth - textPaint.measureText(wdvText)) / 2.0f, (float) wdvYOffset, textPaint);
        }
        return icon;
    }

    /**
     * The file map wins whenever it exists. Otherwise a negative id means the caller's own
     * drawable is drawn instead of a resource; unmapped components give null.
     */
    public static Bitmap getIconBitmap(Context context, String componentName, Drawable icon) {
        if (iconFileNames != null) {
            return loadThemedIcon(context, componentName);
        }
        Integer i = (Integer) iconResIds.get(componentName);
        if (i == null) {
            return null;
        }
        int resourceId = i.intValue();
        Drawable d = resourceId < 0 ? icon : context.getResources().getDrawable(resourceId);
        Bitmap b = drawIconBitmap(d, context, false, false, null);
        // Same calendar overlay as in loadThemedIcon; cellWidth is set by drawIconBitmap.
        if (componentName.equals("qualwin.android.calendar.LaunchActivity")) {
            Canvas canvas = new Canvas(b);
            canvas.setDrawFilter(drawFilter);
            textPaint.setFakeBoldText(true);
            int dateSize = (int) context.getResources().getDimension(2131558453);
            int dateYOffset = (int) context.getResources().getDimension(2131558454);
            textPaint.setTextSize((float) dateSize);
            textPaint.setColor(-1);
            String dateText = CalendarWatcher.getHeaderText();
            canvas.drawText(dateText, (cellWidth - textPaint.measureText(dateText)) / 2.0f, (float) dateYOffset, textPaint);
            int wdvSize = (int) context.getResources().getDimension(2131558455);
            int wdvYOffset = (int) context.getResources().getDimension(2131558456);
            textPaint.setTextSize((float) wdvSize);
            textPaint.setColor(-16777216);
            String wdvText = CalendarWatcher.getBodyText();
            canvas.drawText(wdvText, (cellWidth - textPaint.measureText(wdvText)) / 2.0f, (float) wdvYOffset, textPaint);
        }
        return b;
    }

    /**
     * A bitmap already at target size is returned as is. Any other size is redrawn with no
     * component name, so no stored choice exists and a random placeholder is picked each time.
     */
    static Bitmap fitBitmapToIcon(Bitmap bitmap, Context context) {
        Bitmap createIconBitmap;
        synchronized (drawCanvas) {
            if (targetWidth == -1) {
                initPaints(context);
            }
            if (bitmap.getWidth() == targetWidth && bitmap.getHeight() == targetHeight) {
                createIconBitmap = bitmap;
            } else {
                // Java monitors are reentrant, so the nested lock in drawIconBitmap does not block
                // here.
                createIconBitmap = createIconBitmap(new BitmapDrawable(bitmap), context, null);
            }
        }
        return createIconBitmap;
    }

    static Bitmap createIconBitmap(Drawable originalIcon, Context context, String componentName) {
        return drawIconBitmap(originalIcon, context, true, true, componentName);
    }

    /**
     * Draws into a new cellWidth by cellHeight bitmap. A source that fits is never enlarged, and a
     * larger one keeps its aspect ratio: target 72 with a 100x50 source gives 72x36, a 50x100
     * source gives 36x72, a larger square source stays 72x72.
     */
    static Bitmap drawIconBitmap(Drawable originalIcon, Context context, boolean needCellSize, boolean needPlatforms, String componentName) {
        Drawable icon;
        synchronized (drawCanvas) {
            if (targetWidth == -1) {
                initPaints(context);
            }
            int width = targetWidth;
            int height = targetHeight;
            icon = originalIcon;
            // Gives the painter the target size, so the fit check below leaves the target
            // unchanged.
            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                // Density 0 means unknown; using the display density makes the intrinsic size
                // below come out in screen pixels.
                if (bitmapDrawable.getBitmap().getDensity() == 0) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();
            if (sourceWidth > 0 && sourceWidth > 0) {
                if (width >= sourceWidth && height >= sourceHeight) {
                    // Shrinks to the source only when both sides are strictly smaller; a source
                    // equal on one side is drawn at the full target size.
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
            Bitmap returnBitmap = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = drawCanvas;
            canvas.setBitmap(returnBitmap);
            // Centres the icon: a 72-pixel icon in a 96-pixel cell gets offset 12.
            int offsetX = (cWidth - width) / 2;
            int offsetY = (cHeight - height) / 2;
            if (needCellSize) {
                if (placeholderDrawables == null) {
                    placeholderDrawables = new Drawable[5];
                    placeholderDrawables[0] = context.getResources().getDrawable(2130837606);
                    placeholderDrawables[1] = context.getResources().getDrawable(2130837606);
                    placeholderDrawables[2] = context.getResources().getDrawable(2130837605);
                    placeholderDrawables[3] = context.getResources().getDrawable(2130837605);
                    placeholderDrawables[4] = context.getResources().getDrawable(2130837606);
                }
                // The placeholder index is stored per component, so an app keeps the same
                // background across redraws. Stored values must be 0 to 4 to index the five-entry
                // array.
                int seed = queryIconColor(context, componentName);
                if (seed < 0) {
                    seed = random.nextInt(5);
                    if (componentName != null) {
                        saveIconColor(context, componentName, seed);
                    }
                }
                Drawable placeHolder = placeholderDrawables[seed];
                if (placeHolder != null) {
                    savedBounds.set(placeHolder.getBounds());
                    // Resource drawables may be shared, so their bounds are borrowed and put back
                    // after drawing.
                    placeHolder.setBounds(0, 0, cWidth, cHeight);
                    placeHolder.draw(canvas);
                    placeHolder.setBounds(savedBounds);
                }
            } else {
                // Without a cell background the icon is stretched over the whole cell and the
                // fitted size is dropped.
                width = cWidth;
                height = cHeight;
                offsetX = 0;
                offsetY = 0;
            }
            savedBounds.set(icon.getBounds());
            icon.setBounds(offsetX, offsetY, offsetX + width, offsetY + height);
            if (needCellSize) {
                int begin_x = (int) context.getResources().getDimension(2131558460);
                int begin_y = (int) context.getResources().getDimension(2131558461);
                int end_x = (int) context.getResources().getDimension(2131558462);
                int end_y = (int) context.getResources().getDimension(2131558463);
                Log.e("Launcher.Utilities", "begin_x = " + begin_x + " begin_y = " + begin_y + " end_x = " + end_x + " end_y = " + end_y);
                // These resource dimensions replace the centred bounds computed above.
                icon.setBounds(begin_x, begin_y, end_x, end_y);
            }
            icon.draw(canvas);
            icon.setBounds(savedBounds);
            if (false) {
                Drawable overlay = context.getResources().getDrawable(2130837607);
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
     * Loads an extracted theme file by name; returns null when no drawable can be created from the
     * file.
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
                if (icon.getBitmap().getDensity() == 0) {
                    icon.setTargetDensity(context.getResources().getDisplayMetrics());
                }
                int sourceWidth = icon.getIntrinsicWidth();
                int sourceHeight = icon.getIntrinsicHeight();
                if (sourceWidth > 0 && sourceWidth > 0) {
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
                // The file is stretched over the whole cell whatever its own size.
                icon.setBounds(0, 0, cWidth + 0, cHeight + 0);
                icon.draw(canvas);
                icon.setBounds(savedBounds);
            }
        }
        return returnBitmap;
    }

    /**
     * Always inserts; drawIconBitmap calls this only after queryIconColor found no row.
     */
    static void saveIconColor(Context context, String componentName, int color) {
        ContentValues values = new ContentValues();
        ContentResolver resolver = context.getContentResolver();
        values.put("name", componentName);
        values.put("color", Integer.valueOf(color));
        resolver.insert(IconColorUris.CONTENT_URI, values);
    }

    /**
     * Called only from the static initialiser, so the map exists only in the resource branch.
     */
    private static void putIconResId(String componentName, int iconResId) {
        if (iconResIds == null) {
            iconResIds = new HashMap();
        }
        iconResIds.put(componentName, Integer.valueOf(iconResId));
    }

    /**
     * For file entries outputDir must end with a separator, since the name is appended directly.
     * Files are copied in 1 KB chunks.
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
                // Directory entry names end with a slash, which is cut off before creating the
                // folders.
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
     * Returns -1 when no name is given or no row matches; otherwise returns the first row's stored
     * value.
     */
    static int queryIconColor(Context context, String componentName) {
        if (componentName == null) {
            return -1;
        }
        Cursor cursor = context.getContentResolver().query(IconColorUris.CONTENT_URI, new String[]{"color"}, "name=?", new String[]{componentName}, null);
        try {
            if (cursor.moveToFirst()) {
                int i = cursor.getInt(0);
                return i;
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Called only from the static initialiser, so the map exists only in the theme branch.
     */
    private static void putIconFileName(String componentName, String fileName) {
        if (iconFileNames == null) {
            iconFileNames = new HashMap();
        }
        iconFileNames.put(componentName, fileName);
    }

    /**
     * Target and cell sizes are square, each taken from a single dimension. The blur radius scales
     * with density: 5 at density 2 gives 10 pixels.
     */
    private static void initPaints(Context context) {
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        targetWidth = (int) resources.getDimension(2131558406);
        targetHeight = targetWidth;
        cellWidth = (int) resources.getDimension(2131558407);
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
     * Rounds up to a power of two: 5 gives 8, 8 stays 8, 1 stays 1, 0 gives 2. Correct for n below
     * 2^29, since the mask starts at bit 27 and must reach the top bit of n >> 1.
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
