/*
 * Lets the user pick a destination folder and then copies or moves a given list of files into it.
 * A caller passes the files and the action through show(), which stores them in static fields that
 * onCreate and the done handler later read. Navigation is a stack in mHistories: a null entry
 * stands for the storage list, and each File entry is a folder whose subfolders the inner Adapter
 * lists. When done is pressed, the folder on top of the stack is the destination; each file is
 * copied there, and for a move the source is then deleted.
 */
package com.eldevio.file;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.eldevio.file.adapter.StorageAdapter;
import com.eldevio.file.base.BaseActivity;
import com.eldevio.file.model.Action;
import com.eldevio.file.model.FileAction;
import com.eldevio.file.model.Storage;
import com.eldevio.file.model.Task;
import com.eldevio.file.utils.AnimUtils;
import com.eldevio.file.utils.AppFileUtils;

import java.io.File;
import java.util.ArrayList;

public class ActivityFileAction extends BaseActivity {

    /**
     * Set by show() before the activity starts and shared by every instance; onCreate and the done
     * handler read these fields rather than Intent extras.
     */
    private static ArrayList<File> selectedFiles;
    private static FileAction fileAction;

    /**
     * Must be used to launch this screen so the static fields are filled before onCreate runs; the
     * caller gets the outcome through request code 1001, with RESULT_OK set only after a
     * successful copy or move.
     */
    public static void show(BaseActivity activity,FileAction fileAction,ArrayList<File> files){
        selectedFiles = files;
        ActivityFileAction.fileAction = fileAction;
        activity.startActivityForResult(new Intent(activity,ActivityFileAction.class),1001);
    }

    /**
     * Navigation stack: the last entry is the folder on screen, and null means the storage
     * chooser. Its size also decides whether the Adapter shows a back row.
     */
    private ArrayList<File> mHistories;
    private ArrayList<Storage> mStorage;
    /**
     * Absolute paths of the files being moved. Folders in it are greyed out and cannot be entered,
     * so a folder cannot be moved into itself or its own subtree. It stays empty for a copy.
     */
    private ArrayList<String> mChecker;
    private LayoutInflater mInflater;
    private ListView mListView;

    /**
     * Matches exact paths only, so a child of a selected folder is not itself flagged.
     */
    private boolean isSelectedDir(File file){
        if(mChecker.contains(file.getAbsolutePath())){
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_action);

        mChecker = new ArrayList<>();

        if(selectedFiles != null){
            if(fileAction == FileAction.MOVE){
                for(File file:selectedFiles){
                    mChecker.add(file.getAbsolutePath());
                }
            }
        }

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = findViewById(R.id.title);
        textView.setText(getString(fileAction == FileAction.COPY ? R.string.copy_to : R.string.move_to));

        mInflater = LayoutInflater.from(this);
        mListView = findViewById(R.id.listView);
        mHistories = new ArrayList<>();

        mStorage = AppFileUtils.getLocalStorage(this);

        // With several storages the chooser comes first and the stack starts with the null marker.
        // With a single storage its root opens directly, so the stack starts at size one and the
        // root list has no back row.
        if(mStorage.size() > 1){
            mHistories.add(null);
            mListView.setAdapter(new StorageAdapter(this,mStorage));
        }
        else {
            File root = mStorage.get(0).file;
            mHistories.add(root);
            mListView.setAdapter(new Adapter(root));
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mListView.getAdapter() != null){
                    File file;
                    // In the storage chooser the position maps straight into mStorage. Tapping a
                    // storage pushes its root, making the stack [null, root], so the new list gets
                    // a back row.
                    if(mListView.getAdapter() instanceof StorageAdapter){
                        file = mStorage.get(position).file;
                    }
                    else{
                        file = (File) parent.getItemAtPosition(position);
                        // A null item is the back row added by Adapter, so tapping it behaves like
                        // the back key.
                        if(file == null){
                            onBackPressed();
                            return;
                        }

                        // Tapping a folder that is being moved does nothing.
                        if(isSelectedDir(file)){
                            return;
                        }
                    }

                    // Push before building the Adapter, because its constructor reads the stack
                    // size to decide on the back row.
                    mHistories.add(file);
                    mListView.setAdapter(new Adapter(file));
                }
            }
        });

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The work starts 100 ms later, which lets the bounce animation play first.
                AnimUtils.bounce(view);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The top of the stack is the destination; null means the storage chooser
                        // is still showing, so nothing is copied.
                        final File currentDir = mHistories.get(mHistories.size() - 1);
                        if(currentDir == null){
                            // show view local device
                            return;
                        }

                        // A non-cancelable spinner that stays up until onResponse dismisses it.
                        final MaterialDialog progressDialog = new MaterialDialog.Builder(getActivity())
                                .theme(Theme.LIGHT)
                                .content(getString(R.string.message_waiting))
                                .progress(true,0)
                                .cancelable(false)
                                .build();
                        progressDialog.show();
                        // Both actions copy each file into the destination; a move then removes
                        // the source. A file already in the destination is left as it is.
                        new Task(new Action<Boolean>() {
                            @Override
                            public Boolean onRunning() {
                                try{
                                    for (File file:selectedFiles){
                                        // Skips a file whose target path is the file itself, which
                                        // happens when the chosen folder is already its parent;
                                        // for a move this also keeps the delete from running on
                                        // it.
                                        if(new File(currentDir,file.getName()).equals(file)) continue;
                                        AppFileUtils.copyFile(currentDir,file);
                                        if(fileAction == FileAction.MOVE)
                                            AppFileUtils.deleteFile(file);
                                    }
                                    return true;
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                return false;
                            }

                            @Override
                            public void onResponse(Boolean success) {
                                progressDialog.dismiss();
                                // Only success closes the screen with RESULT_OK; on failure the
                                // user stays on the current folder.
                                if(success){
                                    if(fileAction == FileAction.COPY)
                                        showToast(getString(R.string.message_copy_successful));
                                    else
                                        showToast(getString(R.string.message_move_successful));
                                    setResult(RESULT_OK);
                                    finish();
                                }else{
                                    if(fileAction == FileAction.COPY)
                                        showToast(getString(R.string.message_copy_failed));
                                    else
                                        showToast(getString(R.string.message_move_failed));
                                }
                            }
                        }).run();
                    }
                },100);
            }
        });
    }

    private void showToast(CharSequence text){
        Toast.makeText(this,text,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Pops one level, and when the new top is null the storage chooser is shown again. At
        // depth one the normal back behaviour closes the screen.
        if(mHistories.size() > 1){
            mHistories.remove(mHistories.size() - 1);
            File file = mHistories.get(mHistories.size() - 1);
            if(file != null)
                mListView.setAdapter(new Adapter(file));
            else{
                mListView.setAdapter(new StorageAdapter(getActivity(),mStorage));
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen at once instead of stepping back through folders.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists only the subfolders of one directory, with an optional leading null entry that renders
     * as the back row.
     */
    public class Adapter extends BaseAdapter{

        private ArrayList<File> folders;

        private boolean hasBack;

        public Adapter(File root){
            hasBack = mHistories.size() > 1;

            // A missing directory leaves folders null, which getCount reports as an empty list.
            if(root != null && root.exists()){
                final File[] files = root.listFiles();
                folders = new ArrayList<>();
                if(hasBack)
                    folders.add(null);
                // listFiles() returns null for unreadable directories
                if(files != null){
                    for (File file : files) {
                        if (file.isDirectory())
                            folders.add(file);
                    }
                }
            }
        }


        @Override
        public int getCount() {
            if(folders == null){
                return 0;
            }
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position instead of reusing convertView, so the
            // dimming applied to a selected folder never carries over to another row.
            convertView = mInflater.inflate(isDarkMode() ? R.layout.cell_file_dark : R.layout.cell_file,null);

            File file = (File) getItem(position);

            ImageView fileIcon = convertView.findViewById(R.id.icon);
            TextView title = convertView.findViewById(R.id.name);
            TextView des = convertView.findViewById(R.id.des);

            fileIcon.setImageResource(getIconRes(file));

            if(file != null){
                if(isSelectedDir(file)){
                    convertView.setBackgroundColor(Color.parseColor("#E4E4E4"));
                    convertView.setAlpha(0.5f);
                }

                title.setText(file.getName());
                if(file.isDirectory()){
                    int len = 0;
                    if(file.listFiles() != null){
                        len = file.listFiles().length;
                    }

                    // Counts every entry in the folder, files included: 0 shows the lowercased
                    // empty text, 1 gives "1 item" and 3 gives "3 items".
                    des.setText(len == 0 ? getString(R.string.empty).toLowerCase() : len + " "+getString((len > 1 ? R.string.items : R.string.item)));
                }
            }else {
                title.setText("...");
                des.setVisibility(View.GONE);
            }


            return convertView;
        }

        private int getIconRes(File file){
            // file might be null
            if(file == null){
                return R.drawable.ic_file_back;
            }
            return R.drawable.ic_folder;
        }
    }
}
