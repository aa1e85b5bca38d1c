/*
 * Binds rows of a MediaStore albums cursor into grid cells or list rows, using a view type fixed
 * at construction. For each row it sets title and artist, and in list mode also a total duration
 * from a separate MediaStore query. Cover art with a content URI goes through MediaActivity's
 * album art map. On a miss, a GetAlbumArtTask keyed by cursor position is started, and tasks for
 * positions outside the visible range are stopped and removed. While mBusy is set, loadCoverArt
 * receives null instead of the URI.
 */
package com.lge.media.lgbluetoothremote2015.albums;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaCursorAdapter;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;

public class AlbumsAdapter extends MediaCursorAdapter {

    private int mViewType = 0;

    public AlbumsAdapter(Context context, Cursor c, MediaFragment fragment, int viewType) {
        super(context, c, fragment);
        mContext = context;
        mViewType = viewType;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Grid inflates its own cell layout, list uses the superclass row layout, and any other
        // view type returns null.
        return (mViewType == AlbumsFragment.VIEW_GRID ? mInflater.inflate(R.layout.item_albums_grid, parent, false)
                : (mViewType == AlbumsFragment.VIEW_LIST ? super.newView(context, cursor, parent) : null));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        long albumId = cursor.getLong(cursor.getColumnIndex(Albums._ID));
        // The view ids differ between the two layouts, so each lookup must use the same view type
        // that newView inflated with, or findViewById returns null.
        TextView title = (mViewType == AlbumsFragment.VIEW_GRID ? (TextView) view.findViewById(R.id.album_item_title)
                : (TextView) view.findViewById(R.id.list_item_title));
        String albumTitle = cursor.getString(cursor.getColumnIndex(Albums.ALBUM));
        title.setText(albumTitle);

        TextView desc = (mViewType == AlbumsFragment.VIEW_GRID ? (TextView) view.findViewById(R.id.album_item_desc)
                : (TextView) view.findViewById(R.id.list_item_subtitle));
        String albumArtist = cursor.getString(cursor.getColumnIndex(Albums.ARTIST));
        desc.setText(albumArtist);

        // set total duration
        if (mViewType == AlbumsFragment.VIEW_LIST) {
            // This runs one ContentResolver query for every list row bound, on the thread that
            // binds it.
            long albumSecond = getAlbumDuration(context, albumId);
            TextView duration = (TextView) view.findViewById(R.id.list_item_desc);
            duration.setText(Utils.toTimedString(albumSecond));
        }

        ImageView albumArt = (mViewType == AlbumsFragment.VIEW_GRID ? (ImageView) view.findViewById(R.id.album_cover_art)
                : (ImageView) view.findViewById(R.id.list_item_cover_art));
        String coverArt = cursor.getString(cursor.getColumnIndex(Albums.ALBUM_ART));

        Uri albumArtUri = null;
        if (coverArt != null) {
            albumArtUri = Uri.parse(coverArt);
        }

        // Only content-scheme URIs use the cache and task path; any other non-null string, such as
        // a plain file path, goes straight to loadCoverArt.
        if(albumArtUri != null && (albumArtUri.toString().startsWith("content"))){

            // The cast assumes the owning fragment is an AlbumsFragment, whose grid or list
            // supplies the visible range.
            int startPosition = ((AlbumsFragment)mFragment).mAlbumView.getFirstVisiblePosition();
            int lastPosition = ((AlbumsFragment)mFragment).mAlbumView.getLastVisiblePosition();

            // Both map blocks lock GetAlbumArtTask.class, so pruning here and the check-then-put
            // below never interleave.
            synchronized (GetAlbumArtTask.class) {
                // Every cursor position is checked. For example, with rows 10 to 19 visible, a
                // task at position 3 is stopped and removed, while one at 15 is kept.
                for(int i=0; i<cursor.getCount(); i++) {

                    if(mGetAlbumArtTaskMap.get(i,null) != null)
                        if(i < startPosition || i > lastPosition) {

                            ((GetAlbumArtTask) mGetAlbumArtTaskMap.get(i,null)).stopTask();
                            mGetAlbumArtTaskMap.remove(i);
                        }
                }
            }

            // On a cache miss, at most one task is started per position, and it is given the
            // ImageView and mHandler.
            if(MediaActivity.getAlbumArtMap(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID))) == null) {

                synchronized (GetAlbumArtTask.class) {
                    if (mGetAlbumArtTaskMap.get(cursor.getPosition(), null) == null) {

                        GetAlbumArtTask artTask = new GetAlbumArtTask(mContext.getApplicationContext(), cursor.getPosition(), cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID)), albumArtUri, albumArt, mHandler);
                        mGetAlbumArtTaskMap.put(cursor.getPosition(), artTask);
                        artTask.start();
                    }
                }

                // Cleared so this bind shows no art yet instead of loading the raw URI directly.
                albumArtUri = null;
            }
            else
                albumArtUri = MediaActivity.getAlbumArtMap(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID)));
        }


        // While mBusy is set, the view gets null now and no art request is made for this row.
        if (mBusy) {
            loadCoverArt(context, albumArt, null);
        }else {
            loadCoverArt(context, albumArt, albumArtUri);
        }
    }

    /**
     * Sums the raw DURATION values of every track whose ALBUM_ID matches, so tracks of 180000 and
     * 240000 give 420000. A null cursor or no matching rows gives 0.
     */
    public static long getAlbumDuration(Context mContext, long mAlbumId) {
        long mTotalSeconds = 0;
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                        Media.DURATION
                }, Media.ALBUM_ID + " =?",
                new String[] {
                        Long.toString(mAlbumId)
                }, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    mTotalSeconds += cursor.getLong(cursor.getColumnIndex(Media.DURATION));
                } while (cursor.moveToNext());
            }
            // Closed only when the query returned a cursor; a null result skips straight to
            // returning 0.
            cursor.close();
        }

        return mTotalSeconds;
    }

}
