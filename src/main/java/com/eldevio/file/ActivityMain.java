/*
 * Runs the main file browser screen: a drawer lists local storages, a grid or list shows the
 * current folder, and a horizontal path bar lets the user jump back up the folder chain. The list
 * mHistories acts as the navigation stack, and its last entry is always the folder on screen;
 * every navigation edits it first and then installs a fresh Adapter, whose constructor reads it to
 * rebuild the path bar and stores the folder through CacheUtils for the next launch. A long press
 * switches into selection mode, where mSelectedStage and mSelectedFiles drive the toolbar swap,
 * the rename, copy, move and delete buttons, and the per-cell checkboxes. Folder contents are only
 * listed after the storage permission request accepts, so loadStorage must set up both lists
 * before loadDirs runs.
 */
package com.eldevio.file;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.eldevio.file.adapter.PathAdapter;
import com.eldevio.file.adapter.StorageAdapter;
import com.eldevio.file.adapter.model.ItemPathClickListener;
import com.eldevio.file.base.BaseActivity;
import com.eldevio.file.dialog.SortDialog;
import com.eldevio.file.dialog.model.SortChangedListener;
import com.eldevio.file.model.Action;
import com.eldevio.file.model.DisplayType;
import com.eldevio.file.model.FileAction;
import com.eldevio.file.model.Size;
import com.eldevio.file.model.SortType;
import com.eldevio.file.model.Storage;
import com.eldevio.file.model.Task;
import com.eldevio.file.pms.PmsListener;
import com.eldevio.file.pms.PmsManager;
import com.eldevio.file.pms.Target;
import com.eldevio.file.popup.MenuPopup;
import com.eldevio.file.utils.AnimUtils;
import com.eldevio.file.utils.AppFileUtils;
import com.eldevio.file.utils.AppUtils;
import com.eldevio.file.utils.CacheUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Also listens to SortDialog through onChanged, so a new sort order is applied to the adapter
 * already showing instead of listing the folder again.
 */
public class ActivityMain extends BaseActivity implements View.OnClickListener, SortChangedListener {
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private LayoutInflater mInflater;

    private TextView mSelectedCountView;
    private TextView mTitleView;

    private CheckBox mCheckBoxAll;

    private GridView mGridView;
    private RecyclerView mPathView;

    /**
     * Never assigned in this class, so it stays false.
     */
    private boolean mButtonAddHidden;
    /**
     * True while the user is picking files; grid taps then stop navigating, and the cells show
     * checkboxes instead.
     */
    private boolean mSelectedStage;

    /**
     * Navigation stack from a storage root down to the shown folder; index size minus one is the
     * current folder, and the path bar mirrors the whole list.
     */
    private ArrayList<File> mHistories;
    /**
     * Files picked in selection mode, kept across folders until an action or back press clears
     * them.
     */
    private ArrayList<File> mSelectedFiles;

    /**
     * Sets the toggle icon to the mode the user would switch to, so grid mode shows the list icon,
     * and sets the column count to match the current mode.
     */
    private void validateDisplayType() {
        ImageView type = findViewById(R.id.type);

        DisplayType d = DisplayTypeManager.getType(this);
        Size s = Size.getScreenSize(this);

        // Column width target passed through dp2px(90); the grid gets as many whole columns as
        // fit, e.g. a width of 360 divided by 90 gives 4.
        int w = s.dp2px(90);

        if (d == DisplayType.GRID) {
            type.setImageResource(R.drawable.ic_display_list);
            mGridView.setNumColumns(s.width / w);
        } else {
            type.setImageResource(R.drawable.ic_display_grid);
            mGridView.setNumColumns(1);
        }

        // The adapter's notifyDataSetChanged override reloads the display type, so visible cells
        // are inflated again with the layout for the new mode.
        if (mGridView.getAdapter() != null) {
            ((Adapter) mGridView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onChanged(SortType t) {
        try {
            if (mGridView.getAdapter() != null) {
                Adapter adapter = (Adapter) mGridView.getAdapter();

                adapter.sort(t);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dark and light layouts must both hold every id looked up below, since the same
        // findViewById calls run for either.
        setContentView(isDarkMode() ? R.layout.activity_main_dark : R.layout.activity_main);

        mInflater = LayoutInflater.from(this);

        mTitleView = findViewById(R.id.title);

        mGridView = findViewById(R.id.gridView);

        mSelectedCountView = findViewById(R.id.selectedCount);
        mCheckBoxAll = findViewById(R.id.all);

        mPathView = findViewById(R.id.path);

        mDrawerLayout = findViewById(R.id.drawerLayout);

        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.sort).setOnClickListener(this);
        findViewById(R.id.type).setOnClickListener(this);
        findViewById(R.id.dots).setOnClickListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mPathView.setItemAnimator(new DefaultItemAnimator());
        mPathView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // The overrides only call super, so the toggle keeps its default behaviour of syncing the
        // hamburger icon with the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // By the time onClick runs, the click has already flipped the box, so isChecked gives the
        // new state; checking adds every file of the current folder not yet in mSelectedFiles, and
        // unchecking removes only this folder's files, leaving picks from other folders in place.
        mCheckBoxAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGridView.getAdapter() != null) {
                    Adapter a = (Adapter) mGridView.getAdapter();

                    ArrayList<File> files = a.getFiles();

                    if (files == null) {
                        return;
                    }

                    for (File f : files) {
                        if (mCheckBoxAll.isChecked()) {
                            if (!mSelectedFiles.contains(f)) {
                                mSelectedFiles.add(f);
                            }
                        } else {
                            if (mSelectedFiles.contains(f)) {
                                mSelectedFiles.remove(f);
                            }
                        }
                    }

                    validateSelectedCounter();
                    validateTools();
                    // Redrawing makes each cell's checkbox match the updated selection.
                    a.notifyDataSetChanged();
                }
            }
        });

        // In selection mode this returns early, because each cell's own clickable view toggles
        // selection there. Otherwise the folder is pushed onto mHistories before the new Adapter
        // is built, so the path bar it builds already ends at that folder.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = (File) parent.getItemAtPosition(position);

                if (file != null) {
                    if (mSelectedStage) {
                        return;
                    }

                    if (file.isDirectory()) {
                        mHistories.add(file);
                        mGridView.setAdapter(new Adapter(file));
                    } else {
                        AppFileUtils.openFile(getActivity(), file);
                    }
                }
            }
        });

        // Starts selection mode with the pressed file as its first pick. Returning true consumes
        // the press so the plain click handler does not also open the item; a long press while
        // already selecting returns false and changes nothing.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                File file = (File) parent.getItemAtPosition(position);

                if (file == null) {
                    return false;
                }

                if (mSelectedStage) {
                    return false;
                }

                mSelectedStage = true;
                mSelectedFiles.add(file);
                validateTools();

                if (mGridView.getAdapter() != null) {
                    Adapter adapter = (Adapter) mGridView.getAdapter();

                    // validateCheckBox updates the counter and the select-all box, e.g. a folder
                    // holding one file gets the box checked right away.
                    adapter.validateCheckBox();
                    adapter.notifyDataSetChanged();
                }

                return true;
            }
        });

        loadStorage();
        validateDisplayType();

        ((TextView) findViewById(R.id.version)).setText(getString(R.string.version) + " " + AppUtils.getAppVersion(this));
    }

    /**
     * Starts from the folder cached on the last run, or from the external storage directory if
     * that folder no longer exists, then picks the first storage whose path is a prefix of it. If
     * none matches, the first storage is used.
     */
    private void loadStorage() {
        String defPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        mSelectedStage = false;

        // Both lists are created here before loadDirs and before any Adapter, whose constructor
        // reads mHistories.
        mSelectedFiles = new ArrayList<>();
        mHistories = new ArrayList<>();

        ListView menu = findViewById(R.id.menu);
        ArrayList<Storage> data = AppFileUtils.getLocalStorage(this);

        menu.setAdapter(new StorageAdapter(this, data));
        // Picking a storage resets the stack to just its root, so back from there leaves the
        // screen instead of returning to the previous storage.
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawers();

                Storage storage = data.get(position);

                File root = storage.file;

                mTitleView.setText(storage.name);
                mHistories.clear();
                mHistories.add(root);

                mGridView.setAdapter(new Adapter(root));
                CacheUtils.saveCurrent(getActivity(), root);
            }
        });

        File start = CacheUtils.getCurrent(this);

        if (!start.exists()) {
            start = new File(defPath);
        }

        Storage root = null;

        for (int i = 0; i < data.size(); i++) {
            Storage s = data.get(i);

            // A plain string prefix test: with a start of /storage/emulated/0/DCIM, a storage at
            // /storage/emulated/0 matches.
            if (start.getAbsolutePath().startsWith(s.file.getAbsolutePath())) {
                menu.setItemChecked(i, true);

                mTitleView.setText(s.name);

                root = s;

                break;
            }
        }

        if (root == null) {
            root = data.get(0);

            menu.setItemChecked(0, true);
            mTitleView.setText(data.get(0).name);
        }

        String rootPath = root.file.getAbsolutePath();
        // start is added first and the ancestors are inserted at index 0, giving root, ...,
        // parent, start. If the loop never meets rootPath it walks to the filesystem root.
        mHistories.add(start);

        // Rebuild the history from the storage root down to the start folder
        if (!start.getAbsolutePath().equals(rootPath)) {
            // For a root of /storage/emulated/0 and a start of /storage/emulated/0/DCIM/Camera,
            // the list ends as root, root/DCIM and root/DCIM/Camera, and the path bar shows all
            // three.
            File a = start.getParentFile();

            while (a != null) {
                mHistories.add(0, a);

                if (a.getAbsolutePath().equals(rootPath)) {
                    break;
                }

                a = a.getParentFile();
            }
        }

        loadDirs();
    }

    @Override
    public void onClick(final View v) {
        if (v == null) {
            return;
        }

        AnimUtils.bounce(v);

        v.post(new Runnable() {
            @Override
            public void run() {
                switch (v.getId()) {
                    case R.id.search:
                        startActivityForResult(new Intent(getActivity(), ActivitySearch.class), 1002);
                        break;
                    case R.id.sort:
                        SortDialog.show(getActivity(), ActivityMain.this);
                        break;
                    case R.id.dots:
                        MenuPopup.show(getActivity(), findViewById(R.id.dots));
                        break;
                    case R.id.type:
                        DisplayType dt;

                        if (DisplayTypeManager.getType(getActivity()) == DisplayType.LIST) {
                            dt = DisplayType.GRID;
                        } else {
                            dt = DisplayType.LIST;
                        }

                        DisplayTypeManager.saveType(getActivity(), dt);
                        validateDisplayType();

                        break;
                    case R.id.button1:
                        // button1 is only visible when exactly one file is selected, so index 0 is
                        // that file; its name is joined to the current folder to get the path that
                        // is renamed.
                        final File currentFolder = mHistories.get(mHistories.size() - 1);
                        final File file = new File(currentFolder, mSelectedFiles.get(0).getName());

                        new MaterialDialog.Builder(getActivity())
                                .theme(isDarkMode() ? Theme.DARK : Theme.LIGHT)
                                .cancelable(false)
                                .negativeText(R.string.cancel)
                                .negativeColor(Color.parseColor("#A1A1A1"))
                                .positiveText(R.string.done)
                                .positiveColor(isDarkMode() ? TEXT_COLOR_DARK_MODE : ContextCompat.getColor(getActivity(), R.color.primary))
                                .input(getString(R.string.file_name), file.getName(), new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        // Empty and already-used names are turned down with a
                                        // toast. The dialog still closes, because the callback
                                        // only returns.
                                        if (input == null || input.length() == 0) {
                                            AppUtils.showToast(getActivity(), getString(R.string.message_file_name_empty));
                                            return;
                                        }

                                        File newFile = new File(currentFolder, input.toString());

                                        if (newFile.exists()) {
                                            AppUtils.showToast(getActivity(), getString(R.string.message_file_name_exists));
                                            return;
                                        }

                                        // On success, replaceFile puts the new File at the old
                                        // one's position without sorting the list again, and
                                        // selection mode is left.
                                        if (file.renameTo(newFile)) {
                                            mSelectedStage = false;

                                            mSelectedFiles.clear();
                                            validateTools();

                                            if (mGridView.getAdapter() != null) {
                                                Adapter adapter = (Adapter) mGridView.getAdapter();

                                                adapter.replaceFile(file, newFile);
                                            }

                                            AppUtils.showToast(getActivity(), getString(R.string.message_rename_successful));
                                        } else {
                                            AppUtils.showToast(getActivity(), getString(R.string.message_rename_failed));
                                        }
                                    }
                                }).build().show();

                        break;
                    case R.id.button2:
                        // Copy and move both hand the live selection list to ActivityFileAction;
                        // after a RESULT_OK under request code 1001, onActivityResult clears the
                        // selection and lists the folder again.
                        ActivityFileAction.show(getActivity(), FileAction.COPY, mSelectedFiles);
                        break;
                    case R.id.button3:
                        ActivityFileAction.show(getActivity(), FileAction.MOVE, mSelectedFiles);
                        break;
                    case R.id.button4:
                        // Without a selection, no dialog opens, and a toast explains why.
                        if (mSelectedFiles.size() > 0) {
                            new MaterialDialog.Builder(getActivity())
                                    .theme(isDarkMode() ? Theme.DARK : Theme.LIGHT)
                                    .content(getString(mSelectedFiles.size() > 1 ? R.string.message_delete_files : R.string.message_delete_file))
                                    .negativeText(R.string.cancel)
                                    .negativeColor(Color.parseColor("#A1A1A1"))
                                    .positiveText(R.string.sure)
                                    .positiveColor(isDarkMode() ? TEXT_COLOR_DARK_MODE : Color.parseColor("#D23E29"))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // The spinner cannot be cancelled, so it stays up
                                            // until onResponse dismisses it.
                                            final MaterialDialog progressDialog = new MaterialDialog.Builder(getActivity())
                                                    .theme(isDarkMode() ? Theme.DARK : Theme.LIGHT)
                                                    .content(getString(R.string.message_waiting))
                                                    .progress(true, 0)
                                                    .cancelable(false)
                                                    .build();

                                            progressDialog.show();

                                            new Task(new Action<Boolean>() {
                                                @Override
                                                public Boolean onRunning() {
                                                    // The first exception stops the loop and yields
                                                    // false. Files deleted before it stay deleted, and
                                                    // the selection and mode are kept.
                                                    try {
                                                        for (File f : mSelectedFiles) {
                                                            AppFileUtils.deleteFile(f);
                                                        }
                                                    } catch (Exception e) {
                                                        return false;
                                                    }

                                                    return true;
                                                }

                                                @Override
                                                public void onResponse(Boolean success) {
                                                    progressDialog.dismiss();

                                                    if (success) {
                                                        mSelectedStage = false;

                                                        mSelectedFiles.clear();
                                                        validateTools();

                                                        // The folder is listed again after deleting, rather
                                                        // than removing entries one at a time.
                                                        mGridView.setAdapter(new Adapter(mHistories.get(mHistories.size() - 1)));

                                                        AppUtils.showToast(getActivity(), getString(R.string.message_delete_successful));
                                                    } else {
                                                        AppUtils.showToast(getActivity(), getString(R.string.message_delete_failed));
                                                    }
                                                }
                                            }).run();
                                        }
                                    }).build().show();

                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.message_nothing_to_delete));
                        }

                        break;
                    case R.id.add:
                        // The add button is shown only outside selection mode, since validateTools
                        // hides it there.
                        mDrawerLayout.closeDrawers();

                        new MaterialDialog.Builder(getActivity())
                                .theme(isDarkMode() ? Theme.DARK : Theme.LIGHT)
                                .cancelable(false)
                                .negativeText(R.string.cancel)
                                .negativeColor(Color.parseColor("#A1A1A1"))
                                .positiveText(R.string.done)
                                .positiveColor(isDarkMode() ? TEXT_COLOR_DARK_MODE : ContextCompat.getColor(getActivity(), R.color.primary))
                                .input(getString(R.string.folder_name), "", new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        if (input == null || input.length() == 0) {
                                            AppUtils.showToast(getActivity(), getString(R.string.message_folder_name_empty));
                                            return;
                                        }

                                        File current = mHistories.get(mHistories.size() - 1);
                                        // Because mkdirs creates missing parents, an input such as
                                        // a/b makes both folders inside the current one.
                                        File newFolder = new File(current.getAbsolutePath(), input.toString());

                                        if (newFolder.exists()) {
                                            AppUtils.showToast(getActivity(), getString(R.string.message_folder_name_exists));
                                            return;
                                        }

                                        if (newFolder.mkdirs()) {
                                            AppUtils.showToast(getActivity(), getString(R.string.message_create_folder_successful));
                                            // A new Adapter lists the current folder again with
                                            // the new folder sorted in, and mHistories stays
                                            // unchanged.
                                            mGridView.setAdapter(new Adapter(current));
                                        } else {
                                            AppUtils.showToast(getActivity(), getString(R.string.message_create_folder_failed));
                                        }
                                    }
                                }).build().show();

                        break;
                }
            }
        });
    }

    /**
     * Only MEDIA_MOUNTED counts as writable, so a read-only or removed medium gives false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }

    /**
     * Clears the text when nothing is selected. Otherwise it shows the count in bold, then the
     * item or items string picked by count, then the selected string; e.g. 3 gives a bold 3
     * followed by the plural string.
     */
    private void validateSelectedCounter() {
        int c = mSelectedFiles.size();
        int resId;

        if (c == 0) {
            mSelectedCountView.setText("");
        } else {
            resId = c > 1 ? R.string.items : R.string.item;

            mSelectedCountView.setText(Html.fromHtml("<b>" + c + "</b> " + getString(resId) + " " + getString(R.string.selected)));
        }
    }

    /**
     * Switches between two toolbar states. In selection mode the path bar and add button hide, a
     * separate toolbar replaces the normal one, and the drawer is locked shut. Otherwise the path
     * bar shows only when the stack is deeper than one folder.
     */
    private void validateTools() {
        if (mSelectedStage) {
            findViewById(R.id.pathView).setVisibility(View.GONE);
            findViewById(R.id.add).setVisibility(View.GONE);

            findViewById(R.id.fakeToolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.toolbar).setVisibility(View.GONE);

            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            // The action row stays hidden until at least one file is picked, and rename appears
            // only for exactly one pick.
            if (mSelectedFiles.size() > 0) {
                if (mSelectedFiles.size() == 1) {
                    findViewById(R.id.button1).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.button1).setVisibility(View.GONE);
                }

                findViewById(R.id.tool).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tool).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.pathView).setVisibility(mHistories.size() > 1 ? View.VISIBLE : View.GONE);
            findViewById(R.id.add).setVisibility(View.VISIBLE);

            findViewById(R.id.tool).setVisibility(View.GONE);
            findViewById(R.id.fakeToolbar).setVisibility(View.GONE);
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * The folder is listed only after the storage permission request is accepted; if it is
     * cancelled, the app settings open with a message naming storage.
     */
    private void loadDirs() {
        PmsManager.request(this, new PmsListener(Target.STORAGE) {
            @Override
            public void onAccepted() {
                mGridView.setAdapter(new Adapter(mHistories.get(mHistories.size() - 1)));
            }

            @Override
            public void onCancelled() {
                PmsManager.openAppDetailSettings(getActivity(), getString(R.string.message_app_permission) + " " + getString(R.string.storage) + "!");
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 with RESULT_OK is handled. It clears selection mode and the
        // select-all box, then lists the current folder again so copied or moved files appear.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                mSelectedStage = false;
                mSelectedFiles.clear();
                mCheckBoxAll.setChecked(false);

                validateTools();
                mGridView.setAdapter(new Adapter(mHistories.get(mHistories.size() - 1)));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PmsManager.onResponse gets the results, which it needs to call back the listener given
        // in loadDirs.
        PmsManager.onResponse(requestCode, grantResults);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
            return;
        }

        if (mSelectedStage) {
            mSelectedStage = false;
            mSelectedFiles.clear();

            validateTools();

            if (mGridView.getAdapter() != null) {
                ((Adapter) mGridView.getAdapter()).notifyDataSetChanged();
            }
        } else {
            if (mHistories.size() > 1) {
                mSelectedFiles.clear();

                mSelectedStage = false;
                validateTools();

                mHistories.remove(mHistories.size() - 1);
                mGridView.setAdapter(new Adapter(mHistories.get(mHistories.size() - 1)));
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Lists one folder's children, sorted, for the grid view. files stays null when the folder is
     * null or missing, so getCount returns 0 and the placeholder shows.
     */
    public class Adapter extends BaseAdapter {
        private ArrayList<File> files;
        private DisplayType type;

        public ArrayList<File> getFiles() {
            return files;
        }

        /**
         * Swaps the entry whose absolute path matches origin for newFile at the same index, then
         * redraws. It does nothing if newFile is not on disk or origin is not in the list.
         */
        public void replaceFile(File origin, File newFile) {
            if (files == null) {
                return;
            }

            if (!newFile.exists()) {
                return;
            }

            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);

                if (f != null) {
                    if (origin.getAbsolutePath().equals(f.getAbsolutePath())) {
                        files.remove(f);

                        files.add(i, newFile);
                        break;
                    }
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Every navigation builds a new Adapter, so this constructor also stores the folder as the
         * cached current one and rebuilds the path bar from mHistories. It must therefore run
         * after the stack has been updated.
         */
        public Adapter(File folder) {
            if (folder != null) {
                CacheUtils.saveCurrent(getActivity(), folder);
            }

            type = DisplayTypeManager.getType(getActivity());

            if (mHistories.size() > 1) {
                findViewById(R.id.pathView).setVisibility(View.VISIBLE);

                final PathAdapter a = new PathAdapter(getActivity(), mHistories, new ItemPathClickListener() {
                    @Override
                    public void onItemClick(File f) {
                        // Tapping a path entry cuts the stack back to it. E.g. with A, B, C and D
                        // and a tap on B, index 1 becomes 2 and entries are removed until two are
                        // left, then B is listed. Tapping the last entry does nothing.
                        int index = mHistories.indexOf(f);

                        if (index == mHistories.size() - 1) {
                            return;
                        }

                        if (index >= 0) {
                            index = index + 1;

                            while (mHistories.size() > index) {
                                mHistories.remove(mHistories.size() - 1);
                            }

                            mGridView.setAdapter(new Adapter(mHistories.get(mHistories.size() - 1)));
                        }
                    }
                });

                mPathView.setAdapter(a);
                // Scrolls to the last crumb so the current folder stays in view when the path is
                // longer than the bar.
                mPathView.scrollToPosition(a.getItemCount() - 1);
            } else {
                findViewById(R.id.pathView).setVisibility(View.GONE);
            }

            if (folder != null) {
                if (folder.exists()) {
                    // listFiles can return null, e.g. for an unreadable folder; that case leaves
                    // an empty list rather than null.
                    File[] dirs = folder.listFiles();

                    files = new ArrayList<>();

                    if (dirs != null) {
                        for (File f : dirs) {
                            files.add(f);
                        }
                    }

                    // The stored sort type from SortManager is applied on every listing; onChanged
                    // applies a new one in place later.
                    files = AppFileUtils.sort(files, SortManager.getType(getActivity()));
                }
            }

            findViewById(R.id.placeHolder).setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Replaces the list with the sorted result without redrawing, so the caller must call
         * notifyDataSetChanged.
         */
        public void sort(SortType t) {
            files = AppFileUtils.sort(files, t);
        }

        @Override
        public void notifyDataSetChanged() {
            type = DisplayTypeManager.getType(getActivity());
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return files == null ? 0 : files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since a File has no id of its own.
            return position;
        }

        /**
         * Checks the select-all box only when mSelectedFiles is the same size as this folder's
         * item count; e.g. 4 picks in a 4-item folder checks it.
         */
        public void validateCheckBox() {
            validateSelectedCounter();

            if (mSelectedFiles.size() == getCount()) {
                mCheckBoxAll.setChecked(true);
            } else {
                mCheckBoxAll.setChecked(false);
            }
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A new cell is inflated on every call, using the list or grid layout, light or dark,
            // from type and isDarkMode.
            View view = mInflater.inflate(type == DisplayType.LIST ? (isDarkMode() ? R.layout.cell_file_dark : R.layout.cell_file) : (isDarkMode() ? R.layout.cell_file_grid_dark : R.layout.cell_file_grid), null);
            final File file = (File) getItem(position);

            ImageView icon = view.findViewById(R.id.icon);

            TextView name = view.findViewById(R.id.name);
            TextView des = view.findViewById(R.id.des);

            CheckBox checkBox = view.findViewById(R.id.check);

            // Image files get a 100 by 100 centre-cropped thumbnail through Glide, with the
            // file-type icon as the fallback when loading fails; other files show that icon
            // directly.
            if (AppFileUtils.isImage(file)) {
                Glide.with(getActivity())
                        .load(file)
                        .error(AppFileUtils.getIconRes(getActivity(), file))
                        .centerCrop()
                        .override(100, 100)
                        .into(icon);
            } else {
                icon.setImageResource(AppFileUtils.getIconRes(getActivity(), file));
            }

            if (file != null) {
                if (mSelectedStage) {
                    // The checked state is set before the listener is attached, so filling in the
                    // cell does not fire a selection change.
                    checkBox.setChecked(mSelectedFiles.contains(file));
                    checkBox.setVisibility(View.VISIBLE);

                    // Keeps mSelectedFiles in step with the box, skipping duplicates and missing
                    // entries, then updates the counter, the select-all box and the toolbar.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                if (!mSelectedFiles.contains(file)) {
                                    mSelectedFiles.add(file);
                                    notifyDataSetChanged();
                                }
                            } else {
                                if (mSelectedFiles.contains(file)) {
                                    mSelectedFiles.remove(file);
                                    notifyDataSetChanged();
                                }
                            }

                            validateCheckBox();
                            validateTools();
                        }
                    });

                    // Tapping anywhere on a cell in selection mode toggles that file, and the full
                    // redraw refreshes every checkbox.
                    view.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mSelectedFiles.contains(file)) {
                                mSelectedFiles.remove(file);
                            } else {
                                mSelectedFiles.add(file);
                            }

                            validateCheckBox();
                            validateTools();

                            notifyDataSetChanged();
                        }
                    });
                } else {
                    checkBox.setVisibility(View.GONE);
                }

                name.setText(file.getName());

                if (file.isDirectory()) {
                    // A folder's description counts its direct children: 0 shows the lowercase
                    // empty string, 1 the singular item string, and more the count plus the plural
                    // string.
                    int count = file.listFiles() != null ? file.listFiles().length : 0;
                    des.setText(count == 0 ? getString(R.string.empty).toLowerCase() : (count + " " + getString(count > 1 ? R.string.items : R.string.item)));
                } else {
                    des.setText(AppFileUtils.getFileSizeString(file.length()));
                }
            } else {
                // A null entry is shown as a bare ellipsis row with no description.
                name.setText("...");
                des.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
