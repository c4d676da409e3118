/*
 * Downloads images over HTTP into Bitmaps, either synchronously or through BitmapDownloaderTask on
 * a background thread. For an ImageView, download installs a transparent DownloadedDrawable that
 * weakly references the running task. A later call on the same view can then find that task, and
 * either skip a duplicate URL or cancel a different one; the finished task sets its bitmap only if
 * the view still points to it. The delegate overloads run a task with no view and pass the bitmap,
 * or a failure with a null exception, to a callback together with the caller's tokens. Every path
 * ends in downloadBitmapNoisy, which accepts only a 200 response.
 */
package com.dornezo.theclub.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloader {
    
    private static final String TAG = ImageDownloader.class.getSimpleName();
    
    private static final boolean DEBUG_CALLER_STACK_TRACE = false;

    /**
     * Swallows every exception, so null means a failed request, a non-200 status or data that
     * could not be decoded.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap b = null;
        try {
            b = downloadBitmapNoisy(url);
        } catch (Exception e) {
        }
        return b;
    }
    
    /**
     * Blocks the calling thread. A malformed URL throws URISyntaxException before any connection
     * is made, and a non-200 status surfaces as HttpResponseException.
     */
    public static Bitmap downloadBitmapNoisy(String url) throws URISyntaxException, ClientProtocolException, IOException {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(new URI(url));

            // HttpClient runs the handler and then releases the entity, so decoding must finish
            // inside handleResponse.
            return client.execute(getRequest, new BitmapResponseHandler());
        

    }

    private static class BitmapResponseHandler implements ResponseHandler<Bitmap> {

        @Override
        public Bitmap handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            StatusLine statusLine = response.getStatusLine();
            // Only status 200 is decoded; for example, a 204 or a 304 throws even though it is not
            // an error code.
            if(statusLine.getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                InputStream imageStream = entity.getContent();
                // decodeStream returns null when the bytes are not an image, so even a 200
                // response can yield null.
                return imageStream != null ? BitmapFactory.decodeStream(new FlushedInputStream(imageStream)) : null;
            } else {
                throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
            }
        }

    }

    public void download(String url, ImageView imageView) {
        download(url, imageView, null);
    }

    public void download(String url, ImageView imageView, Runnable runWhenComplete) {
    	// A false result means this view is already loading the same URL, so no second task
    	// starts.
    	if (cancelPotentialDownload(url, imageView)) {
    		BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
    		task.setRunWhenComplete(runWhenComplete);
    		task.url = url;
    		DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
    		// The placeholder is set before execute so that a call made right after this one
    		// already finds this task.
    		imageView.setImageDrawable(downloadedDrawable);
    		task.execute(url);
    	}
    }
    
    /**
     * Example: a view is loading A. Calling download with B cancels A and returns true, while
     * calling it again with A returns false. A view without a DownloadedDrawable, or whose task
     * has been collected, returns true.
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
    	BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

    	if (bitmapDownloaderTask != null) {
    		String bitmapUrl = bitmapDownloaderTask.url;
    		if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
    			// The new download replaces the placeholder, so the cancelled task no longer
    			// matches the view in onPostExecute and cannot overwrite it.
    			bitmapDownloaderTask.cancel(true);
    		} else {
    			// The same URL is already being downloaded.
    			return false;
    		}
    	}
    	return true;
    }

    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
    	// A null view, a plain bitmap or any other drawable all give null, as does a task that the
    	// weak reference has lost.
    	if (imageView != null) {
    		Drawable drawable = imageView.getDrawable();
    		if (drawable instanceof DownloadedDrawable) {
    			DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
    			return downloadedDrawable.getBitmapDownloaderTask();
    		}
    	}
    	return null;
    }
    
    static class DownloadedDrawable extends ColorDrawable {
    	/**
    	 * Weak so that the view's drawable does not keep a finished or cancelled task alive.
    	 */
    	private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

    	public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
    		super(Color.TRANSPARENT);
    		bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
    	}

    	public BitmapDownloaderTask getBitmapDownloaderTask() {
    		return bitmapDownloaderTaskReference.get();
    	}
    }    

    
    
    /**
     * The actual AsyncTask that will asynchronously download the image.
     */
    public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    	/**
    	 * Set by download before execute and compared by cancelPotentialDownload; it stays null
    	 * for the delegate overloads.
    	 */
    	private String url;
        /**
         * Weak so that a pending download does not keep a discarded view in memory.
         */
        private final WeakReference<ImageView> imageViewReference;
        private Runnable mRunWhenComplete = null;
        private Exception ex = null;
        /**
         * Filled in onPostExecute only when a completion runnable is set, and read by that
         * runnable through getBitmap.
         */
        private Bitmap mBitmap = null;

        public BitmapDownloaderTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            mRunWhenComplete = null;
            ex = null;
            mBitmap = null;
        }
        
        /**
         * Used by the delegate overloads: with no view, onPostExecute skips the view step and only
         * runs the completion runnable.
         */
        public BitmapDownloaderTask() {
            imageViewReference = null;
            mRunWhenComplete = null;
            ex = null;
            mBitmap = null;
        }

        /**
         * Actual download method.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
        	Bitmap bm = null;
        	try {
				// Exceptions are dropped here, so callers only ever see a null bitmap and the
				// delegates receive a null exception.
				bm = downloadBitmapNoisy(params[0]);
			} catch (Exception e) {
			}
        	
        	return bm;
        }

        /**
         * Once the image is downloaded, associates it to the imageView
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
            	ImageView imageView = imageViewReference.get();
            	// If the view was collected, imageView is null and the lookup returns null, so the
            	// comparison below fails and the null view is never touched.
            	BitmapDownloaderTask bitmapDownloaderTask =
            			getBitmapDownloaderTask(imageView);
            	// Change bitmap only if this process is still associated with it
            	if (this == bitmapDownloaderTask) {
            		imageView.setImageBitmap(bitmap);
            	}
            	
            }
            // Runs on the UI thread after the view step; without a runnable, the bitmap is not
            // kept on the task.
            if (mRunWhenComplete != null) {
            	mBitmap = bitmap;
            	mRunWhenComplete.run();
            }
        }
        
        public void setRunWhenComplete(Runnable runWhenComplete) {
        	mRunWhenComplete = runWhenComplete;
        }
        
        public Bitmap getBitmap() {
        	return mBitmap;
        }
    }
    
    
    
    /**
     * No view is involved, so there is no placeholder, no duplicate check and no cancelling; two
     * calls with the same URL download twice.
     */
    public void download(String url, final BitmapDownloaderDelegate delegate) {
    	final BitmapDownloaderTask task = new BitmapDownloaderTask();
    	task.setRunWhenComplete( new Runnable() {
			@Override
			public void run() {
				if (delegate != null) {
					Bitmap b = task.getBitmap();
					if (b != null) {
						delegate.downloadComplete(b);
					} else {
						// The task never keeps the exception, so a failure always passes null
						// here.
						delegate.downloadFailed(null);
					}
				}
			}
    	});
    	
    	task.execute(url);
    }
    
    public interface BitmapDownloaderDelegate {
    	void downloadComplete(Bitmap bitmap);
    	void downloadFailed(Exception e);
    }
    
    /**
     * The token and the condition are captured and handed back unchanged, so one delegate can tell
     * the results of many downloads apart; for example, a download started with token 7 reports
     * back with 7.
     */
    public void download(String url, final int token, final Boolean condition, final BitmapDownloaderDelegateWithIntToken delegate) {
    	final BitmapDownloaderTask task = new BitmapDownloaderTask();
    	final int downloadToken = token;
    	final Boolean downloadCondition = condition;
    	task.setRunWhenComplete( new Runnable() {
			@Override
			public void run() {
				if (delegate != null) {
					Bitmap b = task.getBitmap();
					if (b != null) {
						delegate.downloadComplete(b, downloadToken, downloadCondition);
					} else {
						delegate.downloadFailed(null, downloadToken, downloadCondition);
					}
				}
			}
    	});
    	
    	task.execute(url);
    }
    
    public interface BitmapDownloaderDelegateWithIntToken {
    	void downloadComplete(Bitmap bitmap, int token, Boolean condition);
    	void downloadFailed(Exception e, int token, Boolean condition);
    }
    
    /**
     * Same as the one-token overload, but with a second int echoed back beside the first.
     */
    public void download(String url, final int token1, final int token2, final Boolean condition, final BitmapDownloaderDelegateWithTwoTokens delegate) {
    	final BitmapDownloaderTask task = new BitmapDownloaderTask();
    	final int downloadToken1 = token1;
    	final int downloadToken2 = token2;
    	final Boolean downloadCondition = condition;
    	task.setRunWhenComplete( new Runnable() {
			@Override
			public void run() {
				if (delegate != null) {
					Bitmap b = task.getBitmap();
					if (b != null) {
						delegate.downloadComplete(b, downloadToken1, downloadToken2, downloadCondition);
					} else {
						delegate.downloadFailed(null, downloadToken1, downloadToken2, downloadCondition);
					}
				}
			}
    	});
    	
    	task.execute(url);
    }
    
    public interface BitmapDownloaderDelegateWithTwoTokens {
    	void downloadComplete(Bitmap bitmap, int token1, int token2, Boolean condition);
    	void downloadFailed(Exception e, int token1, int token2, Boolean condition);
    }
    
    /**
     * The URL itself is passed back as the token. A literal null delegate would not compile here,
     * because it matches this overload and the BitmapDownloaderDelegate one equally.
     */
    public void download(String url, final BitmapDownloaderDelegateWithStringToken delegate) {
    	final BitmapDownloaderTask task = new BitmapDownloaderTask();
    	final String downloadUrl = url;
    	task.setRunWhenComplete( new Runnable() {
			@Override
			public void run() {
				if (delegate != null) {
					Bitmap b = task.getBitmap();
					if (b != null) {
						delegate.downloadComplete(b, downloadUrl);
					} else {
						delegate.downloadFailed(null, downloadUrl);
					}
				}
			}
    	});
    	
    	task.execute(url);
    }
    
    public interface BitmapDownloaderDelegateWithStringToken {
    	void downloadComplete(Bitmap bitmap, String token);
    	void downloadFailed(Exception e, String token);
    }
    
    
    
}
