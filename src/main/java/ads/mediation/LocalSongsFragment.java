package ads.mediation;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import orion.app.ui.common.BaseListFragment;
import orion.lib.services.song.model.SongEntry;

public class LocalSongsFragment extends BaseListFragment {
    private static final String PARENT_FOLDER = "parentFolder";

    private boolean initialLoad = true;
    private File currentFolder;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // currentFolder must be set before super.onActivityCreated runs. Without a PARENT_FOLDER
        // argument it falls back to the external storage root.
        if (getArguments() != null) {
            currentFolder = (File) getArguments().getSerializable(PARENT_FOLDER);
        }
        if(currentFolder == null)
        {
            currentFolder = Environment.getExternalStorageDirectory();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected boolean shouldDelayRefresh() {
        return true;
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            adapter = new SongListAdapter(activity);
        }
        return adapter;
    }

    /**
     * Loads all local songs at once; the page number is not used.
     */
    @Override
    protected void loadPage(int pageNumber) {
        if (!loading) {
            // The loading flag stops a second request while one is pending.
            loading = true;
            SongLoader.load(activity, MediaType.Song, 0, 0, songsCallback);
        }
    }

    protected MediaLoadListener<MediaItem> songsCallback = new MediaLoadListener<MediaItem>() {
        @Override
        public void onSuccess(List<MediaItem> result) {
            // The rows are the folders under currentFolder that hold songs, then its own songs.
            List<Object> rows = new ArrayList<Object>();
            int folders = 0;
            if(!CollectionUtils.isEmpty(result))
            {
                // Every result is cast to SongEntry and its path added to the tree, which is only
                // printed.
                TreeWalker walker = new TreeWalker(new PathNode("root", "root"));
                String base = currentFolder.getPath() + "/";
                for(int j = 0; j < result.size(); j++)
                {
                    String path = ((SongEntry)result.get(j)).filePath;
                    walker.addPath(path);
                    if (path.startsWith(base)) {
                        // A song right in the folder is a row; a deeper one gives its subfolder's.
                        int end = path.indexOf('/', base.length());
                        Object row = end < 0 ? result.get(j) : new File(path.substring(0, end));
                        if (!rows.contains(row)) {
                            rows.add(end < 0 ? rows.size() : folders++, row);
                        }
                    }
                }
                walker.printTree();
            }
            onItemsLoaded(rows);
            // Everything arrives in one result, so paging stops after the first load.
            reachedEnd = true;
        }

        @Override
        public void onError(Exception ex) {
            LocalSongsFragment.this.onError(ex);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            // Opening an item pushes a new instance with it under PARENT_FOLDER, which
            // onActivityCreated reads back.
            // Only a folder row opens; the song rows are SongEntry items.
            if (!(getListItem(position) instanceof File)) {
                return;
            }
            File folder = (File)getListItem(position);
            Bundle args = new Bundle();
            args.putSerializable(PARENT_FOLDER, folder);
            openFragment(LocalSongsFragment.class, args);
        }
    }
}
