/*
 * Shows artwork that a pluggable Creator renders off the main thread at the view's measured size,
 * and shows the default cover through Picasso until the result arrives. create() stores the
 * Creator. If the view is attached, create() posts a 200 ms delayed check of the measured size
 * that starts a CreateBitmapTask; if it is detached, create() only sets isNeedPost, and
 * onAttachedToWindow starts the same work later. CreateBitmapTask returns its bitmap on the main
 * thread, where the previous bitmap is recycled before the new one or the default is shown.
 * ImageCacheCreator is a Creator that keeps rendered covers as JPEG files in the external cache
 * directory.
 */
package com.lge.media.lgbluetoothremote2015.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.MusicCoverBottomTransformation;
import com.lge.media.lgbluetoothremote2015.Utils.MusicCoverTopTransformation;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreativeImageView extends ImageView {
	/**
	 * Set by create() when it is called while the view is detached, so that onAttachedToWindow
	 * starts the rendering later.
	 */
	private boolean isNeedPost = false;
	/**
	 * Tracks attachment so create() can tell whether its delayed post can run now.
	 */
	private boolean isAttachedToWindow = false;

	public CreativeImageView(Context context) {
		super(context);
	}

	public CreativeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CreativeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setImage(String file) {
		Picasso.with(getContext())
				.load(file).fit().into(this);
	}
	
	public void setDefaultImage() {
		Picasso.with(getContext())
				.load(R.drawable.ic_album_art_default).fit().centerCrop().into(this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		BTLogcat.getInstance().Log(0, "CreativeImageView, onAttachedToWindow()");
		isAttachedToWindow = true;
		// Both a pending request and a stored Creator are needed here; the default image is set
		// first so the view is not blank while the task runs.
		if(isNeedPost && mCreator != null) {
			setDefaultImage();
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					final int w = getMeasuredWidth();
					final int h = getMeasuredHeight();
					
					// If layout has not given the view a size when the 200 ms delay ends, no task
					// starts and the default image stays.
					if(w > 0 && h > 0) {
						BTLogcat.getInstance().Log(0, "CreativeImageView, onAttachedToWindow(), run()");
						CreateBitmapTask task = new CreateBitmapTask(mCreator);
						task.execute(w, h);
					}
				}
			}, 200);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttachedToWindow = false;
		
		BTLogcat.getInstance().Log(0, "CreativeImageView, onDetachedFromWindow()");
		
		// Frees the displayed bitmap when the view leaves the window.
		recycleImageView();
	}

	private Creator mCreator = null;
	/**
	 * The delay gives layout time to measure the view; the task receives width and height as its
	 * two parameters.
	 */
	public void create(final Creator creator) {
		mCreator = creator;
		if (isAttachedToWindow) {
			setDefaultImage();
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					BTLogcat.getInstance().Log(0, "CreativeImageView, create()");
					final int w = getMeasuredWidth();
					final int h = getMeasuredHeight();
					
					if(w > 0 && h > 0) {
						BTLogcat.getInstance().Log(0, "CreativeImageView, create(), run()");
						CreateBitmapTask task = new CreateBitmapTask(creator);
						task.execute(w, h);
					}
				}
			}, 200);
		} else
			isNeedPost = true;
	}
	
	public interface Creator {
		public Bitmap create(Context context, int width, int height);
	}
	
	public static abstract class ImageCacheCreator implements Creator {
		private static final String LOG_TAG = "ImageCacheCreator"; 
		private static final boolean DEBUG = true; 
		
		private static final String CACHE_FILE_PREFIX = "MusicCover";
		private static final String CACHE_FILE_SUFFIX = ".jpg";
		
		/**
		 * The cache file name is the prefix, then getCacheFileName(), then the suffix. On a hit,
		 * the file is decoded through Picasso, resized and center-cropped to width by height. On a
		 * miss, createImpl renders the cover, the top and then the bottom transformation are
		 * applied, and the result is written as a quality-80 JPEG. The synchronous get() blocks,
		 * which is why this runs inside doInBackground. On IOException or OutOfMemoryError,
		 * whatever bitmap was obtained so far, possibly null, is returned.
		 */
		@Override
		public final Bitmap create(Context context, int width, int height) {
			if (DEBUG)
				Log.d(LOG_TAG, "create(context)");
			Bitmap result = null;
			File cacheFile = new File(
					context.getExternalCacheDir(),
					CACHE_FILE_PREFIX + getCacheFileName() + CACHE_FILE_SUFFIX);
			
			if (DEBUG)
				Log.d(LOG_TAG, "[cacheFile.getName()=" + cacheFile.getName() + "]");
			
			try {
				if (cacheFile.exists()) {
					if (DEBUG)
						Log.d(LOG_TAG, "[cacheFile.exists()=true] : Cache hit");
					result = Picasso
							.with(context)
							.load(cacheFile)
							.resize(width, height).centerCrop().get();
				} else {
					if (DEBUG)
						Log.d(LOG_TAG, "[cacheFile.exists()=false] : Cache missed");
					
					result = createImpl(context, width);
					
					Transformation tTop = new MusicCoverTopTransformation();
					Transformation tBottom = new MusicCoverBottomTransformation();
					result = tTop.transform(result);
					result = tBottom.transform(result);
					
					FileOutputStream fos = null;
					try {
						// createNewFile returns false when the file already exists, so an existing
						// file is not overwritten, and nothing is written for a null bitmap.
						if (cacheFile.createNewFile() && result != null) {
							fos = new FileOutputStream(cacheFile);
							result.compress(Bitmap.CompressFormat.JPEG, 80, fos);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (fos != null)
							fos.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		/**
		 * Deletes each file in the external cache directory whose name has the same prefix and
		 * suffix that create() writes; does nothing when the directory or its listing is null.
		 */
		public static void removeAllCachedMusicCover(Context context) {
			File cacheDir = context.getExternalCacheDir();
			
			File[] cacheFileList = null;
			if (cacheDir != null)
				cacheFileList =
						cacheDir.listFiles(new FileFilter() {
							
							@Override
							public boolean accept(File file) {
								String s = file.getName();
								
								return s.startsWith(CACHE_FILE_PREFIX) && s.endsWith(CACHE_FILE_SUFFIX);
							}
						});
			
			if (cacheFileList != null)
				for (File f : cacheFileList)
					f.delete();
		}

		/**
		 * Called on a cache miss with only the width; the height given to create() is not used on
		 * that path.
		 */
		protected abstract Bitmap createImpl(Context context, int width);
		
		protected abstract String getCacheFileName();
		
		/**
		 * Loads imageUri synchronously, resized to baseWidth by baseHeight, rotated only when
		 * degrees is non-zero, and then passed through each transformation in array order.
		 */
		protected Bitmap getBitmapWithPicasso(Context context, String imageUri, int baseWidth, int baseHeight, Transformation[] transformations, float degrees, int errorResource) {
			Bitmap result = null;
			RequestCreator request = Picasso
					.with(context)
					.load(imageUri)
					.error(errorResource)
					.resize(baseWidth, baseHeight);
			if (degrees != 0f) {
				request.rotate(degrees);
			}
			if (transformations != null) {
				for (Transformation tf : transformations)
					request.transform(tf);
			}
			try {
				result = request.get();
			} catch (IOException e) {
				// If loading fails, errorResource is loaded through the same resize, rotation and
				// transformations, so the fallback looks like a successful result; null is
				// returned if that load fails too.
				request = Picasso
						.with(context)
						.load(errorResource)
						.resize(baseWidth, baseHeight);
				if (degrees != 0f) {
					request.rotate(degrees);
				}
				if (transformations != null) {
					for (Transformation tf : transformations)
						request.transform(tf);
				}
				
				try {
					result = request.get();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			
			return result;
		}
	}
	
	private class CreateBitmapTask extends AsyncTask<Integer, Void, Bitmap> {
		private Creator creator;
		public CreateBitmapTask(Creator creator) {
			this.creator = creator;
		}
		
		@Override
		protected Bitmap doInBackground(Integer... params) {
			// params[0] is the width and params[1] the height, in the order execute(w, h) passes
			// them.
			return creator.create(getContext(), params[0], params[1]);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// The old bitmap is recycled before the new one is set, so each result replaces the
			// last instead of piling up bitmaps; a null result falls back to the default cover.
			recycleBitmap();
			if(result != null) {
				setImageBitmap(result);
			} else {
				setDefaultImage();
			}
		}
	}
	
	/**
	 * The view is cleared before recycling so it never draws a recycled bitmap. The exact-class
	 * check leaves BitmapDrawable subclasses unrecycled, and dropping the callback stops the
	 * drawable from referencing this view.
	 */
	private void recycleImageView() {
		BTLogcat.getInstance().Log(0, "CreativeImageView, recycleImageView()");
		Drawable d = getDrawable();
		setImageBitmap(null);
		
		if(d != null && d.getClass() == BitmapDrawable.class) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			if(b != null) b.recycle();
		}
		
		if(d != null) d.setCallback(null);
	}
	
	/**
	 * The same release as recycleImageView, minus clearing the drawable's callback; used just
	 * before a new result is shown.
	 */
	private void recycleBitmap() {
		BTLogcat.getInstance().Log(0, "CreativeImageView, recycleBitmap()");
		Drawable d = getDrawable();
		setImageBitmap(null);
		
		if(d != null && d.getClass() == BitmapDrawable.class) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			if(b != null) b.recycle();
		}
	}
}
