package com.lge.media.lgbluetoothremote2015.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Loads album art into views through a Picasso instance with its own memory cache, which is
 * cleared when the media on the phone change.
 */
public class CoverArt {

    private static Picasso sPicasso = null;
    private static LruCache sCache = null;

    private static synchronized Picasso getPicasso(Context context) {
        if (sPicasso == null) {
            sCache = new LruCache(context.getApplicationContext());
            sPicasso = new Picasso.Builder(context.getApplicationContext()).memoryCache(sCache).build();
        }
        return sPicasso;
    }

    public static synchronized void clearCoverArtCache() {
        if (sCache != null) {
            sCache.clear();
        }
    }

    /**
     * Turns an album art content URI into the file URI of its image, and a bare path into a file
     * URI. Returns null for album art with no image; null and empty URIs are returned as they are.
     */
    public static Uri toFileUri(Context context, Uri uri) {
        if (uri == null || uri.toString().isEmpty()) {
            return uri;
        }
        if (uri.getScheme() == null) {
            return Uri.fromFile(new File(uri.toString()));
        }
        if ("content".equals(uri.getScheme())) {
            try {
                return Track.retrieveCoverArt(context.getContentResolver(), ContentUris.parseId(uri));
            } catch (NumberFormatException | UnsupportedOperationException e) {
                return null;
            }
        }
        return uri;
    }

    public static void loadCoverArt(Context context, ImageView imageView, Uri uri) {
        Picasso picasso = getPicasso(context);
        Uri fileUri = toFileUri(context, uri);
        if (fileUri == null || fileUri.toString().isEmpty()) {
            picasso.load(R.drawable.ic_album_art_default).fit().centerCrop().into(imageView);
        } else {
            picasso.load(fileUri).placeholder(R.drawable.ic_album_art_default)
                    .error(R.drawable.ic_album_art_default).fit().centerCrop().into(imageView);
        }
    }

    public static void loadHeaderArt(Context context, ImageView imageView, Uri uri) {
        loadCoverArt(context, imageView, uri);
    }
}
