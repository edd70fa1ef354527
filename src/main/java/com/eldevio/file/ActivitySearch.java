/*
 * Runs a file search from the toolbar box and lets the user browse the results and the folders
 * inside them. Submitting a non-empty query with the search key hands the text to SearchDialog,
 * whose result list is stored in mResult and shown as the first level. mHistories is a navigation
 * stack whose null first entry stands for that result list: tapping a folder pushes it, back pops
 * it, and the breadcrumb bar can cut the stack back to any earlier entry. Each Adapter also
 * refreshes the breadcrumb bar and the empty placeholder when it is built.
 */
package com.eldevio.file;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldevio.file.adapter.PathAdapter;
import com.eldevio.file.adapter.model.ItemPathClickListener;
import com.eldevio.file.base.BaseActivity;
import com.eldevio.file.dialog.SearchDialog;
import com.eldevio.file.dialog.model.SearchListener;
import com.eldevio.file.model.SortType;
import com.eldevio.file.utils.AppFileUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class ActivitySearch extends BaseActivity {

    private RecyclerView mPathView;
    private ListView mListView;
    private EditText mSearchBox;

    private ArrayList<File> mResult;
    /**
     * Null until the first search, which onBackPressed checks before popping. A new search
     * replaces the stack and drops any earlier browsing.
     */
    private ArrayList<File> mHistories;
    private LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(isDarkMode() ? R.layout.activity_search_dark : R.layout.activity_search);

        mInflater = LayoutInflater.from(this);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPathView = findViewById(R.id.path);
        mListView = findViewById(R.id.listView);
        mSearchBox = findViewById(R.id.box);

        // The breadcrumb bar is a horizontal list of the entries in mHistories.
        mPathView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPathView.setLayoutManager(layoutManager);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = (File) parent.getItemAtPosition(position);
                // A folder is pushed and listed in place; any other file is handed to
                // AppFileUtils.openFile.
                if(file != null){
                    if (file.isDirectory()){
                        mHistories.add(file);
                        mListView.setAdapter(new Adapter(file));
                    }
                    else{
                        AppFileUtils.openFile(getActivity(),file);
                    }
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Returning true consumes the long press, so it is not also treated as a click.
                return true;
            }
        });

        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    // An empty query is ignored, but the search key is still consumed.
                    if(textView.getText().toString().length() > 0){

                        mHistories = new ArrayList<>();

                        SearchDialog.show(getActivity(), new SearchListener() {
                            @Override
                            public void onResult(ArrayList<File> files) {
                                mResult = files;
                                // The null marker makes Adapter(null), and any later pop back to
                                // the first level, read mResult instead of a folder.
                                mHistories.add(null);
                                mListView.setAdapter(new Adapter(null));

                            }

                            @Override
                            public String getSearchContent() {
                                return textView.getText().toString();
                            }
                        });
                    }
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Pops one level and shows the new top; a null top rebuilds the result list from mResult.
        // At one level, or before any search, the screen closes.
        if(mHistories != null && mHistories.size() > 1){
            mHistories.remove(mHistories.size() - 1);
            mListView.setAdapter(new Adapter(mHistories.get(mHistories.size() - 1)));
            return;
        }
        super.onBackPressed();
    }

    public class Adapter extends BaseAdapter{

        private ArrayList<File> files;

        public Adapter(File root){

            // A null root means the search result level. A missing folder leaves files null, which
            // counts as empty.
            if(root == null){
                files = mResult;
            }
            else {
                if(root.exists()){
                    final File[] flist = root.listFiles();
                    files = new ArrayList<>();
                    // listFiles() returns null for unreadable directories
                    if(flist != null){
                        for(File file : flist){
                            files.add(file);
                        }
                    }
                }
            }
            // Both sources are ordered by name through AppFileUtils.sort.
            files = AppFileUtils.sort(files,SortType.NAME);

            // The breadcrumb bar appears only below the result level, once the stack holds two or
            // more entries.
            if(mHistories.size() > 1){
                findViewById(R.id.pathView).setVisibility(View.VISIBLE);
                PathAdapter pathAdapter = new PathAdapter(getActivity(), mHistories, new ItemPathClickListener() {
                    @Override
                    public void onItemClick(File file) {
                        // Tapping a crumb keeps the stack up to and including it. For example,
                        // with [null, A, B, C], tapping A gives index 1; the loop trims the stack
                        // to two entries, [null, A], and A is listed again.
                        int index = mHistories.indexOf(file);
                        // Tapping the current folder does nothing. A crumb not found in the stack
                        // gives -1 and is also ignored.
                        if(index == mHistories.size() - 1){
                            // click last item
                            return;
                        }

                        if(index >= 0){
                            index = index + 1;
                            while (mHistories.size() > index){
                                mHistories.remove(mHistories.size() - 1);
                            }
                            mListView.setAdapter(new Adapter(mHistories.get(mHistories.size() - 1)));
                        }


                    }
                });
                mPathView.setAdapter(pathAdapter);
                // Scrolls so the deepest crumb is visible.
                mPathView.scrollToPosition(pathAdapter.getItemCount()-1);
            }
            else {
                findViewById(R.id.pathView).setVisibility(View.GONE);
            }

            // Runs after files is set, so the placeholder appears whenever the current level has
            // no entries.
            findViewById(R.id.placeHolder).setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);

        }

        @Override
        public int getCount() {
            if(files == null){
                return 0;
            }

            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a new row; convertView is not reused.
            convertView = mInflater.inflate(isDarkMode() ? R.layout.cell_file_search_dark : R.layout.cell_file_search,null);
            File file = (File) getItem(position);

            ImageView fileIcon = convertView.findViewById(R.id.icon);
            TextView title = convertView.findViewById(R.id.name);
            TextView des = convertView.findViewById(R.id.des);

            try {
                // Images get a 100 by 100 centre-cropped Glide thumbnail and fall back to the type
                // icon if loading fails. Any exception while choosing the icon shows the generic
                // unknown icon.
                if(AppFileUtils.isImage(file)){
                    Glide.with(getActivity()).load(file).error(AppFileUtils.getIconRes(getActivity(),file)).centerCrop().override(100,100).into(fileIcon);
                }
                else
                    fileIcon.setImageResource(AppFileUtils.getIconRes(getActivity(),file));
            }catch (Exception e){
                e.printStackTrace();
                fileIcon.setImageResource(R.drawable.unknown);
            }

            title.setText(file.getName());
            // Search results can come from many folders, so the full path is shown instead of a
            // size or count.
            des.setText(file.getAbsolutePath());

            return convertView;
        }
    }
}
