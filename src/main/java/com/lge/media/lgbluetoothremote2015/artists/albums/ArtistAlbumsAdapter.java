/*
 * Binds one album row in an artist's album list: album name, song count, total duration, cover
 * art, and an overflow button tagged with the cursor position. For content URIs, cover art comes
 * from an album-id cache in MediaActivity. On a cache miss, a GetAlbumArtTask is started and
 * tracked by list position in mGetAlbumArtTaskMap, under a lock on the task class. Tasks for rows
 * outside the visible range are stopped and removed on each such bind. While mBusy is set, no
 * image is loaded.
 */
package com.lge.media.lgbluetoothremote2015.artists.albums;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaCursorAdapter;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.albums.AlbumsAdapter;

public class ArtistAlbumsAdapter extends AlbumsAdapter {
    public ArtistAlbumsAdapter(Context context, Cursor c, MediaFragment fragment) {
        super(context, c, fragment, 1);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Album title
        TextView tvAlbum = (TextView)view.findViewById(R.id.list_item_title);
        String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));
        tvAlbum.setText(album);

        // Item subtitle
        TextView subtitle = (TextView)view.findViewById(R.id.list_item_subtitle);
        int songCount = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS));
        String songs;
        // Same rule as the artist rows: only counts above one use the plural resource, so 0 and 1
        // both use one_song.
        if (songCount > 1) {
            songs = context.getResources().getString(R.string.other_songs, songCount);
        } else {
            songs = context.getResources().getString(R.string.one_song, songCount);
        }
        subtitle.setText(songs);

        // Item description : album duration
        long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
        TextView desc = (TextView) view.findViewById(R.id.list_item_desc);
        // The duration is computed for each bind from the album id. A negative id hides the text
        // with INVISIBLE, which keeps its space in the row.
        if (albumId >= 0) {
            long duration = getAlbumDuration(context, albumId);
            desc.setVisibility(View.VISIBLE);
            desc.setText(Utils.toTimedString(duration));
        } else {
            desc.setVisibility(View.INVISIBLE);
        }

        // Album art
        ImageView albumArtView = (ImageView) view.findViewById(R.id.list_item_cover_art);
        String coverArtUriString = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
        Uri coverArtUri = null;
        if (coverArtUriString != null) {
            coverArtUri = Uri.parse(coverArtUriString);
        }
        ImageButton menu = (ImageButton) view.findViewById(R.id.list_item_overflow_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setFocusable(false);
        // The fragment is the click listener, and it reads this tag to tell which row's button was
        // pressed.
        menu.setTag(R.id.TAG_MEDIA_LIST_POSITION, cursor.getPosition());
        if (mFragment != null) {
            menu.setOnClickListener(mFragment);
        }

        // Only content-scheme URIs go through the cache and background task. Any other non-null
        // URI is passed to loadCoverArt as is.
        if (coverArtUri != null && coverArtUri.toString().startsWith("content")) {
            // The visible range comes from the fragment's album list, in adapter positions.
            int start = ((ArtistAlbumsFragment) mFragment).mAlbumView.getFirstVisiblePosition();
            int end = ((ArtistAlbumsFragment) mFragment).mAlbumView.getLastVisiblePosition();
            synchronized (GetAlbumArtTask.class) {
                // For example, with start 5 and end 12, a task kept at position 2 is stopped and
                // removed, and one at position 7 is left running.
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (mGetAlbumArtTaskMap.get(i, null) != null) {
                        // 리스트가 스크롤됨에 따라 화면에 보이지 않게 된 아이템의 task는 취소
                        // item 정보가 reuse되며 1:1 매칭으로 정확한 정보가 안맞을 수 있어 리스트 전체를 순회
                        if (i < start || i > end) {
                            mGetAlbumArtTaskMap.get(i, null).stopTask();
                            mGetAlbumArtTaskMap.remove(i);
                        }
                    }
                }
            }
            // A cache miss starts a task and shows no art for now. A hit uses the cached URI
            // directly.
            if (MediaActivity.getAlbumArtMap(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID))) == null) {
                // album art가 없을 때
                synchronized (GetAlbumArtTask.class) {
                    // At most one task runs per position. Binding the same row again while its
                    // task exists starts nothing new.
                    if (mGetAlbumArtTaskMap.get(cursor.getPosition(), null) == null) {  // album에 대한 Music getAlbumArtTask가 비어있는 경우,
                        // 새로운 task 생성 후 시작
                        MediaCursorAdapter.GetAlbumArtTask getAlbumArtTask = new MediaCursorAdapter.GetAlbumArtTask(context.getApplicationContext(), cursor.getPosition(),
                                cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID)), coverArtUri, albumArtView, mHandler);
                        mGetAlbumArtTaskMap.put(cursor.getPosition(), getAlbumArtTask);
                        getAlbumArtTask.start();
                    }
                }
                // Cleared so loadCoverArt gets null now. The task was given the view and mHandler
                // for a later update.
                coverArtUri = null;
            } else {
                // album art exists in application ram
                coverArtUri = MediaActivity.getAlbumArtMap(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID)));
            }
        }

        // While busy, loadCoverArt gets null whatever URI was resolved above.
        if (mBusy) {
            loadCoverArt(context, albumArtView, null);
        } else {
            loadCoverArt(context, albumArtView, coverArtUri);
        }
    }
}
