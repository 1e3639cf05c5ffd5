/*
 * Binds the items LauncherModel loads into views and routes user actions to them. onCreate builds
 * the shared helpers, inflates the layout through WorkspaceViewFactory, and wires Workspace, Dock,
 * indicator and the running-apps bar to this activity and the DragController. It then registers
 * receivers and binds itself to the application, which feeds items in through bindBatch, bindItems
 * and removeItems. Each icon sits in a FolderInfo cell whose tag is its item. Clicks launch the
 * item or open a folder; long clicks enter edit mode and start a drag. Adding a widget runs pick,
 * optional configure, then place, tied together by request codes in onActivityResult.
 */
package com.dorvovo.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The home screen: the Workspace (search page and icon screens), the Dock and the page dots over
 * the running-apps bar. It binds the model's items to views, launches them, opens folders, runs
 * edit mode and the menu, and adds and removes widgets.
 */
public class Launcher extends Activity implements View.OnClickListener, View.OnLongClickListener, LoadCallback {
    static final int DIALOG_MENU = 1;
    /**
     * Request codes tell onActivityResult which flow answered. A cancelled pick or configure frees
     * the widget id in the same way for both.
     */
    private static final int REQUEST_CREATE_APPWIDGET = 5;
    static final int REQUEST_PICK_APPWIDGET = 9;
    private static final int REQUEST_PICK_WALLPAPER = 10;
    private static final int REQUEST_DELETE_APPWIDGET = 11;
    /**
     * Identifies this launcher's host to the system widget service.
     */
    private static final int APPWIDGET_HOST_ID = 1024;

    /**
     * The page the running-apps bar last settled on.
     */
    private static int runningAppsPage;

    Workspace workspace;
    Dock dock;
    DragController dragController;
    ScreenIndicator indicator;
    ProcessManagerView processManager;
    IconCache iconCache;
    SaveModel screenManager;
    LauncherAppWidgetHost appWidgetHost;
    /**
     * The cell showing the calendar app, found in bindItems. It is null after bindBatch clears the
     * screens, until the calendar is bound again.
     */
    FolderInfo calendarItem;
    /**
     * The home intent waiting for RefreshRunnable. doRefreshLayout clears it and
     * pendingLaunchFlag.
     */
    Intent pendingIntent;
    boolean pendingLaunchFlag;
    boolean useAlternateWorkspace;
    /**
     * Cleared whenever any activity result arrives.
     */
    boolean waitingForResult;
    /**
     * Loaded lazily in drawWallpaperSlice and then reused. It stays null when the wallpaper is not
     * a BitmapDrawable, so the wallpaper is asked for again on the next call.
     */
    BitmapDrawable wallpaperDrawable;
    CacheClearObserver cacheClearObserver;
    Handler workspaceHelper;

    private FrameLayout dragLayer;
    /**
     * At most one folder overlay is open; openFolder closes the previous one before showing
     * another.
     */
    private FolderEditLayout openFolder;
    private boolean editing;
    /**
     * Widget items that have views. onDestroy resets each one, and bindBatch forgets them before
     * binding again.
     */
    private final ArrayList<AppWidgetItem> appWidgets = new ArrayList<AppWidgetItem>();
    /**
     * Held while the DeleteWidget activity is shown and used when its result comes back.
     */
    private AppWidgetItem widgetToDelete;
    private CalendarWatcher calendarWatcher;
    private RecycleReceiver recycleReceiver;
    private final PageManagerReceiver pageManagerReceiver = new PageManagerReceiver(this);
    private final RefreshRunnable refreshRunnable = new RefreshRunnable(this);
    /**
     * Uptime of the last home press still waiting for a second one, or -1 when none is waiting.
     */
    private long lastHomePress = -1;

    /**
     * Static, so it can be called without a Launcher instance and the value outlives any one
     * Launcher.
     */
    static void setRunningAppsPage(int page) {
        runningAppsPage = page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherApplication app = (LauncherApplication) getApplication();
        iconCache = app.getIconCache();
        appWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);
        // Listening starts before binding creates any widget view, so those views get updates from
        // the start.
        appWidgetHost.startListening();
        dragController = new DragController(this);
        screenManager = new SaveModel(this);

        // Tags naming a Workspace inflate as the workspace implementation chosen here.
        LayoutInflater inflater = getLayoutInflater();
        // The factory must be set before setContentView inflates, and a LayoutInflater accepts a
        // factory only once.
        inflater.setFactory(new WorkspaceViewFactory(this, inflater));
        setContentView(R.layout.launcher);
        // Views are looked up and wired before receivers and binding, because both reach the
        // workspace and dock.
        setupViews();
        registerReceivers();

        // Done last, after the views and receivers are ready, since items handed back through the
        // LoadCallback methods are placed into these views.
        app.bindLauncher(this);
    }

    private void setupViews() {
        dragLayer = (FrameLayout) findViewById(R.id.drag_layer);
        workspace = (Workspace) findViewById(R.id.workspace);
        indicator = (ScreenIndicator) findViewById(R.id.indicator);
        dock = (Dock) findViewById(R.id.dock);
        // The running-apps bar is found as the parent of the panel view rather than by its own id.
        processManager = (ProcessManagerView) findViewById(R.id.panel).getParent();

        workspace.setLauncher(this);
        workspace.setDragController(dragController);
        workspace.setIndicator(indicator);
        dock.setLauncher(this);
        dock.setDragController(dragController);
        indicator.setLauncher(this);
        processManager.setLauncher(this);
        dragController.dragScroller = workspace;
        // Starts on the first icon screen. Pages before LauncherModel.FIRST_SCREEN are not icon
        // screens.
        workspace.setCurrentScreen(LauncherModel.FIRST_SCREEN);
    }

    /**
     * The receivers that live as long as the launcher.
     */
    private void registerReceivers() {
        calendarWatcher = new CalendarWatcher();
        calendarWatcher.register(this);
        recycleReceiver = new RecycleReceiver(this);
        registerReceiver(recycleReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        // One receiver takes three actions: the screen cache, the screen move sent by
        // EditPageActivity.onPageMoved, and the page manager's finish broadcast.
        IntentFilter pageFilter = new IntentFilter("com.dorvovo.launcher.cachescreen");
        pageFilter.addAction("com.dorvovo.launcher.intent_change_screen");
        pageFilter.addAction("com.dorvovo.launcher.finish.pagemanager");
        registerReceiver(pageManagerReceiver, pageFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LauncherApplication app = (LauncherApplication) getApplication();
        // Cleared only while the application still points at this instance, so a newer Launcher
        // that has already bound is kept.
        if (app.launcher == this) {
            app.launcher = null;
        }
        calendarWatcher.unregister(this);
        unregisterReceiver(recycleReceiver);
        unregisterReceiver(pageManagerReceiver);
        // Each widget item drops its view references before the list is emptied; stopListening
        // then ends widget updates.
        for (AppWidgetItem item : appWidgets) {
            item.reset();
        }
        appWidgets.clear();
        appWidgetHost.stopListening();
    }

    Workspace getWorkspace() {
        return workspace;
    }

    /**
     * Chooses the view by itemType: 0 app or 1 shortcut as a cell, 2 user folder, 3 live folder, 4
     * widget. Unknown types are skipped. Each view is then placed by its container.
     */
    public void bindItems(ArrayList items) {
        for (Object o : items) {
            ItemInfo item = (ItemInfo) o;
            View view;
            switch (item.itemType) {
                case 0:
                case 1:
                    view = createShortcutView(R.layout.application, null, (ShortcutInfo) item);
                    ComponentName component = ((ShortcutInfo) item).intent.getComponent();
                    // The calendar cell is remembered and an IconUpdater is set on the watcher, so
                    // a date change can redraw it. With two calendar icons, the later one wins.
                    if (component != null && CalendarWatcher.CALENDAR_CLASS.equals(component.getClassName())) {
                        calendarItem = (FolderInfo) view;
                        calendarWatcher.listener = new IconUpdater(this);
                    }
                    break;
                case 2:
                    view = createFolderView((FolderItem) item);
                    break;
                case 3:
                    view = createLiveFolderView((ContentItemInfo) item);
                    break;
                case 4:
                    view = createWidgetView((AppWidgetItem) item);
                    break;
                default:
                    continue;
            }
            placeItem(view, item);
        }
    }

    /**
     * A whole load replaces every item shown.
     */
    public void bindBatch(ArrayList items) {
        // Only CellLayout children are cleared; other workspace pages are left as they are.
        for (int i = 0; i < workspace.getChildCount(); i++) {
            if (workspace.getChildAt(i) instanceof CellLayout) {
                clearLayout((CellLayout) workspace.getChildAt(i));
            }
        }
        clearLayout(dock.getLayout());
        calendarItem = null;
        // Calendar and widget state is reset as well, since bindItems fills it again from the new
        // items.
        calendarWatcher.listener = null;
        appWidgets.clear();
        bindItems(items);
    }

    private void clearLayout(CellLayout layout) {
        // Walks backwards so that removing a child does not shift the children still to be
        // visited.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            View child = layout.getChildAt(i);
            // Drop targets are unregistered before removal, so the drag controller no longer holds
            // folder cells that have left the screen.
            if (child instanceof DropTarget) {
                dragController.unregisterDropTarget((DropTarget) child);
            }
            layout.removeView(child);
        }
    }

    public void removeItems(ArrayList items) {
        // The workspace removes its own items. The dock is scanned here by tag, backwards for the
        // same reason as in clearLayout.
        workspace.removeItems(items);
        CellLayout layout = dock.getLayout();
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            if (items.contains(layout.getChildAt(i).getTag())) {
                layout.removeView(layout.getChildAt(i));
            }
        }
    }

    private void placeItem(View view, ItemInfo item) {
        // Container -101 is the dock, where only cellX matters. Everything else goes to the
        // workspace at its screen, cell and span.
        if (item.container == -101) {
            dock.addInDock(view, item.cellX);
        } else {
            workspace.addInScreen(view, item.screen, item.cellX, item.cellY, item.spanX, item.spanY);
        }
    }

    /**
     * Inflates the icon layout, gives it the item, wraps it in a FolderInfo cell and fills icon
     * and title through processUpdate. Click and long-click are set on the cell, not on the icon.
     */
    View createShortcutView(int layoutResId, ViewGroup parent, ShortcutInfo info) {
        BubbleTextView bubble = (BubbleTextView) getLayoutInflater().inflate(layoutResId, parent, false);
        bubble.setTag(info);
        FolderInfo cell = FolderInfo.wrap(this, bubble);
        cell.processUpdate();
        cell.setOnClickListener(this);
        cell.setOnLongClickListener(this);
        return cell;
    }

    View createShortcutIcon(ShortcutInfo info) {
        return createShortcutView(R.layout.application, null, info);
    }

    /**
     * The folder item keeps its FolderIcon, so removeItem can redraw it and openFolder can find
     * where it stands. The cell becomes a drop target, so items can be dropped onto the folder.
     */
    FolderInfo createFolderView(FolderItem folder) {
        FolderIcon icon = FolderIcon.create(R.layout.folder_icon, this, null, folder);
        folder.iconView = icon;
        FolderInfo cell = FolderInfo.wrap(this, icon);
        cell.setOnClickListener(this);
        cell.setOnLongClickListener(this);
        dragController.registerDropTarget(cell);
        return cell;
    }

    /**
     * A live folder's cell gets no click listener and is not registered as a drop target. Both its
     * icon and its cell take long clicks.
     */
    private FolderInfo createLiveFolderView(ContentItemInfo info) {
        LiveFolderIcon icon = LiveFolderIcon.inflateIcon(R.layout.live_folder_icon, this, null, info);
        icon.setOnLongClickListener(this);
        info.iconView = icon;
        FolderInfo cell = FolderInfo.wrap(this, icon);
        cell.setOnLongClickListener(this);
        return cell;
    }

    /**
     * The item keeps its host view and joins appWidgets, so onDestroy can reset it later.
     */
    private View createWidgetView(AppWidgetItem item) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(item.appWidgetId);
        LauncherAppWidgetHostView view = (LauncherAppWidgetHostView) appWidgetHost.createView(this, item.appWidgetId, info);
        view.setLauncher(this);
        view.setTag(item);
        view.setOnLongClickListener(this);
        item.hostView = view;
        appWidgets.add(item);
        return view;
    }

    public void onClick(View v) {
        Object tag = v.getTag();
        // The shortcut's intent is copied before the new-task flag is added, so the stored intent
        // is left unchanged. A folder tag opens the folder instead.
        if (tag instanceof ShortcutInfo) {
            Intent intent = new Intent(((ShortcutInfo) tag).intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (tag instanceof FolderItem) {
            openFolder((FolderItem) tag);
        }
    }

    /**
     * Enters edit mode and drags the item's cell view from its CellLayout.
     */
    public boolean onLongClick(View v) {
        // A long click on the icon inside a cell is raised to the cell, since the cell is what the
        // CellLayout holds and what gets dragged.
        if (v.getParent() instanceof FolderInfo) {
            v = (View) v.getParent();
        }
        enterEditMode();
        // The layout's shared dragInfo is filled with the cell's place and span from its layout
        // params. The layout's parent serves as the drag source.
        if (v.getParent() instanceof CellLayout) {
            CellLayout layout = (CellLayout) v.getParent();
            CellLayoutParams lp = (CellLayoutParams) v.getLayoutParams();
            CellInfo info = layout.dragInfo;
            info.view = v;
            info.cellX = lp.cellX;
            info.cellY = lp.cellY;
            info.spanX = lp.spanX;
            info.spanY = lp.spanY;
            dragController.startDrag(v, (DragSource) layout.getParent(), info);
        }
        // The long click is consumed even when nothing was dragged.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a drag runs, every touch goes to the drag controller instead of the views.
        if (dragController.isDragging()) {
            return dragController.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    boolean isEditing() {
        return editing;
    }

    /**
     * Edit mode spans the workspace, the dock and any open folder. Folders opened later start
     * editing through openFolder.
     */
    void enterEditMode() {
        editing = true;
        workspace.beginEditing();
        dock.getLayout().enterEditMode();
        if (openFolder != null) {
            openFolder.beginEditing();
        }
    }

    /**
     * Workspace and dock leave edit mode with animation; the open folder leaves it without.
     */
    void exitEditMode() {
        editing = false;
        workspace.endEditing(true);
        dock.getLayout().exitEditMode(true);
        if (openFolder != null) {
            openFolder.endEditing(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only leaves edit mode. The key is consumed even when not editing, because super is
        // never called.
        if (editing) {
            exitEditMode();
        }
    }

    /**
     * Home pressed while at home: a second press within the double-tap time opens the running-apps
     * bar, a single one refreshes the home (RefreshRunnable, doRefreshLayout).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Example with a double-tap timeout of 300: presses at uptime 1000 and 1200 open the
        // running-apps bar and reset lastHomePress to -1. A third press at 1250 therefore counts
        // as a first press again.
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            long now = SystemClock.uptimeMillis();
            if (lastHomePress >= 0 && now - lastHomePress < ViewConfiguration.getDoubleTapTimeout()) {
                // Drops the refresh queued by the first press if it has not run yet.
                workspace.removeCallbacks(refreshRunnable);
                lastHomePress = -1;
                processManager.open();
            } else {
                lastHomePress = now;
                pendingIntent = intent;
                workspace.post(refreshRunnable);
            }
        }
    }

    /**
     * Closes the bar, ends edit mode (in the open folder too) and closes that folder; with none of
     * these, shows the first icon screen.
     */
    void doRefreshLayout(Intent intent) {
        // handled is read before anything is closed, because closing changes the very conditions
        // it tests.
        boolean handled = processManager.isOpen() || openFolder != null || editing;
        if (processManager.isOpen()) {
            processManager.close();
        }
        if (editing) {
            exitEditMode();
        }
        if (openFolder != null) {
            closeFolder();
        }
        // Only a press that found nothing to close moves to the first icon screen.
        if (!handled) {
            workspace.snapToScreen(LauncherModel.FIRST_SCREEN);
        }
        pendingIntent = null;
        pendingLaunchFlag = false;
    }

    void scrollWorkspace(int index) {
        workspace.snapToScreen(index);
    }

    int getCellSize() {
        // The cell height of the first icon screen stands for the cell size everywhere.
        return workspace.getScreen(LauncherModel.FIRST_SCREEN).getCellHeight();
    }

    void removePackages(HashSet<String> packageNames) {
        workspace.removePackages(packageNames);
        dock.removePackages(packageNames);
    }

    /**
     * Each cell showing an application of the package redraws its icon from the cache; user folders,
     * which may hold one, draw their previews again.
     */
    void updatePackageIcons(String packageName) {
        ArrayList<CellLayout> layouts = new ArrayList<CellLayout>();
        // Starts at FIRST_SCREEN so the pages before it are not cast to CellLayout.
        for (int i = LauncherModel.FIRST_SCREEN; i < workspace.getChildCount(); i++) {
            layouts.add((CellLayout) workspace.getChildAt(i));
        }
        layouts.add(dock.getLayout());
        for (CellLayout layout : layouts) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof FolderInfo && child.getTag() instanceof ShortcutInfo) {
                    ComponentName component = ((ShortcutInfo) child.getTag()).intent.getComponent();
                    if (component != null && packageName.equals(component.getPackageName())) {
                        // The redraw is sent as a message, so processUpdate runs later from the
                        // message queue rather than inside this loop.
                        new MessageHandler((FolderInfo) child).sendEmptyMessage(1);
                    }
                } else if (child.getTag() instanceof FolderItem && !(child.getTag() instanceof ContentItemInfo)) {
                    FolderItem folder = (FolderItem) child.getTag();
                    for (ShortcutInfo info : folder.items) {
                        info.getIcon(iconCache);
                    }
                    folder.iconView.refreshIcon();
                }
            }
        }
    }

    /**
     * Opens the folder over the drag layer, split at the row of its icon.
     */
    void openFolder(FolderItem folder) {
        // Only one folder overlay exists at a time.
        if (openFolder != null) {
            closeFolder();
        }
        // A ContentItemInfo opens as a LiveFolder; any other folder opens as a UserFolder.
        FolderEditLayout layout = folder instanceof ContentItemInfo
                ? LiveFolder.inflateFor(this, folder) : UserFolder.createFromContext(this);
        layout.setLauncher(this);
        layout.setDragController(dragController);
        layout.setTitle(folder.label == null ? null : folder.label.toString());
        layout.bindFolderHolder(folder);
        View icon = folder.getIconView();
        int[] iconPos = new int[2];
        int[] layerPos = new int[2];
        icon.getLocationInWindow(iconPos);
        dragLayer.getLocationInWindow(layerPos);
        // The icon's position relative to the drag layer is the difference of their window
        // coordinates. For example, an icon at (120, 400) in a layer at (0, 50) gives (120, 350).
        int x = iconPos[0] - layerPos[0];
        int y = iconPos[1] - layerPos[1];
        // Only a user folder's icon is copied into the overlay (it redraws its preview).
        if (!(folder instanceof ContentItemInfo)) {
            layout.setOrigin(x, y);
        }
        // The folder opens from the bottom centre of its icon. For a 90 by 100 icon at (120, 350),
        // that point is (165, 450).
        layout.showAt(x + icon.getWidth() / 2, y + icon.getHeight());
        openFolder = layout;
        dragLayer.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // A folder opened during edit mode starts editing at once, as enterEditMode would have
        // done.
        if (editing) {
            layout.beginEditing();
        }
    }

    /**
     * Closes the open folder at once.
     */
    void closeFolder() {
        if (openFolder != null) {
            openFolder.animateOpenClose(false);
        }
    }

    /**
     * Starts the closing animation of the open folder.
     */
    void dismissOpenFolder() {
        if (openFolder != null) {
            openFolder.animateOpenClose(true);
        }
    }

    void closeFolderAnimated(FolderEditLayout folder) {
        // openFolder is cleared only when it is this folder, so a newer folder opened meanwhile
        // stays recorded.
        dragLayer.removeView(folder);
        if (openFolder == folder) {
            openFolder = null;
        }
    }

    FolderEditLayout getFolderEditLayout() {
        return openFolder;
    }

    /**
     * Puts the folder's cell view back on its cell if it left it, and saves its place.
     */
    void placeFolderOnWorkspace(FolderItem folder) {
        // The cell is the icon's parent. It is placed again only when it has no parent of its own;
        // it is saved in either case.
        View cell = (View) folder.getIconView().getParent();
        if (cell.getParent() == null) {
            placeItem(cell, folder);
        }
        screenManager.updateItem(cell);
        screenManager.save();
    }

    /**
     * Stores the folder's new title in the item, its icon and the database.
     */
    void saveFolderTitle(FolderEditLayout layout, String title) {
        FolderItem folder = (FolderItem) layout.getFolderHolder();
        folder.label = title;
        if (folder.iconView != null) {
            folder.iconView.setText(title);
        }
        // The item, the icon text and the database row all get the same title.
        LauncherModel.updateItem(this, folder);
    }

    int getDragLayerWidth() {
        return dragLayer.getWidth();
    }

    int getDragLayerHeight() {
        return dragLayer.getHeight();
    }

    /**
     * Draws the home as it stands (without the wallpaper) for the folder's slices.
     */
    void drawLayer(Canvas canvas) {
        dragLayer.draw(canvas);
    }

    /**
     * Draws the top (or bottom) sliceHeight rows of the wallpaper, scaled to the screen height,
     * into the canvas.
     */
    void drawWallpaperSlice(Canvas canvas, int width, int height, int sliceHeight, boolean top, Paint paint) {
        if (wallpaperDrawable == null) {
            Drawable d = WallpaperManager.getInstance(this).getDrawable();
            if (d instanceof BitmapDrawable) {
                wallpaperDrawable = (BitmapDrawable) d;
            }
        }
        // Nothing is drawn without a bitmap wallpaper, or when height is not positive, since
        // height is the divisor of the scale.
        if (wallpaperDrawable == null || height <= 0) {
            return;
        }
        Bitmap wallpaper = wallpaperDrawable.getBitmap();
        // Example: a 960 px tall wallpaper on an 800 px screen gives a scale of 1.2. A top slice
        // of 100 rows reads source rows 0 to 120, and a bottom slice reads rows 840 to 960; either
        // is stretched onto rows 0 to 100 of the canvas.
        float scale = (float) wallpaper.getHeight() / height;
        // The source width is the screen width in wallpaper pixels, capped at the bitmap width, so
        // the left part of a wider wallpaper is used.
        int srcWidth = Math.min(wallpaper.getWidth(), (int) (width * scale));
        int srcTop = top ? 0 : (int) ((height - sliceHeight) * scale);
        int srcBottom = top ? (int) (sliceHeight * scale) : wallpaper.getHeight();
        canvas.drawBitmap(wallpaper, new Rect(0, srcTop, srcWidth, srcBottom),
                new Rect(0, 0, width, sliceHeight), paint);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the menu dialog and is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showDialog(DIALOG_MENU);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_MENU) {
            // Through showDialog, the Activity creates this dialog once and reuses it on later
            // shows.
            return new LauncherDialogListener(this).createDialog();
        }
        return super.onCreateDialog(id);
    }

    void pickWallpaper() {
        Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
        startActivityForResult(Intent.createChooser(pickWallpaper, getString(R.string.menu_edit)),
                REQUEST_PICK_WALLPAPER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        waitingForResult = false;
        // -1 means no widget id came back.
        int appWidgetId = data == null ? -1 : data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if (requestCode == REQUEST_PICK_APPWIDGET || requestCode == REQUEST_CREATE_APPWIDGET) {
            // A cancelled pick or configure frees the widget id allocated for it.
            if (resultCode != RESULT_OK || data == null) {
                if (appWidgetId != -1) {
                    appWidgetHost.deleteAppWidgetId(appWidgetId);
                }
            } else if (requestCode == REQUEST_PICK_APPWIDGET) {
                addAppWidget(data, appWidgetId);
            } else {
                completeAddAppWidget(appWidgetId);
            }
        } else if (requestCode == REQUEST_DELETE_APPWIDGET && resultCode == RESULT_OK) {
            new AppWidgetRemover(workspace, appWidgetHost, widgetToDelete).run();
            widgetToDelete = null;
        }
    }

    /**
     * Binds the picked widget (when the picker names its provider) and opens its configure
     * activity, if it has one, before placing it.
     */
    private void addAppWidget(Intent data, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        ComponentName provider = data.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER);
        if (provider != null) {
            // The outcome of the bind shows in getAppWidgetInfo below: an id with no provider
            // gives null and is freed.
            manager.bindAppWidgetIdIfAllowed(appWidgetId, provider);
        }
        AppWidgetProviderInfo info = manager.getAppWidgetInfo(appWidgetId);
        if (info == null) {
            appWidgetHost.deleteAppWidgetId(appWidgetId);
        } else if (info.configure != null) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(info.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
        } else {
            completeAddAppWidget(appWidgetId);
        }
    }

    /**
     * Places the widget in the first free area of its span on the current icon screen and saves it.
     */
    private void completeAddAppWidget(int appWidgetId) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
        // On a page before the first icon screen, the widget goes to the first icon screen
        // instead.
        int screen = Math.max(LauncherModel.FIRST_SCREEN, workspace.getCurrentScreen());
        CellLayout layout = workspace.getScreen(screen);
        // spans[0] is the number of columns and spans[1] the number of rows that the provider's
        // minimum size needs.
        int[] spans = layout.pixelsToCells(info.minWidth, info.minHeight);
        int[] cell = new int[2];
        // When the screen has no free area of that span, the id is freed and nothing is added.
        if (!layout.buildSpanInfo(null, null).findCell(cell, spans[0], spans[1])) {
            appWidgetHost.deleteAppWidgetId(appWidgetId);
            return;
        }
        AppWidgetItem item = new AppWidgetItem(appWidgetId);
        item.spanX = spans[0];
        item.spanY = spans[1];
        // The row is written before the view is placed. -100 is the desktop container.
        LauncherModel.addItemToDatabase(this, item, -100, screen, cell[0], cell[1]);
        placeItem(createWidgetView(item), item);
    }

    void unbindAppWidget(AppWidgetItem item) {
        // Keeps onDestroy from resetting an item that has already been unbound.
        appWidgets.remove(item);
    }

    void confirmDeleteWidget(LauncherAppWidgetHostView view) {
        // The item is kept until DeleteWidget answers in onActivityResult.
        widgetToDelete = (AppWidgetItem) view.getTag();
        startActivityForResult(new Intent(this, DeleteWidget.class), REQUEST_DELETE_APPWIDGET);
    }

    /**
     * An application asks DeleteApp to uninstall it; a shortcut (a VIEW intent) is removed from
     * every screen and the dock instead.
     */
    void confirmDeleteApp(FolderInfo cell) {
        ShortcutInfo info = (ShortcutInfo) cell.getTag();
        ComponentName component = info.intent.getComponent();
        if (Intent.ACTION_MAIN.equals(info.intent.getAction()) && component != null) {
            // DeleteApp is started without waiting for a result, so nothing here changes when the
            // uninstall happens.
            Intent intent = new Intent(this, DeleteApp.class);
            intent.putExtra("package_name", component.getPackageName());
            intent.putExtra("title", info.title.toString());
            startActivity(intent);
        } else {
            // Every CellLayout page is searched, then the dock, so every copy of the shortcut is
            // removed.
            for (int i = 0; i < workspace.getChildCount(); i++) {
                if (workspace.getChildAt(i) instanceof CellLayout) {
                    new ViewIntentRemover(workspace, (CellLayout) workspace.getChildAt(i), info).run();
                }
            }
            new ViewIntentRemover(workspace, dock.getLayout(), info).run();
        }
    }
}
