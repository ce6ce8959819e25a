/*
 * Shows stored photos one at a time in a swipe gallery and lets the user share or delete the one
 * shown. The photo list is loaded once, and a ListIterator over it together with mCurrentPhoto
 * tracks the position. The gallery pulls neighbours through the OnSwipePhotoListener methods.
 * Deletion runs in an AsyncTask whose onPostExecute removes the photo from the list, repositions
 * the iterator and shows a neighbour, closing the screen when none remain.
 */
package com.garleria.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garleria.image.filter.Utils;
import com.garleria.widget.PhotoSwipeGallery;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.ListIterator;

public class PhotosGalleryActivity extends Activity implements PhotoSwipeGallery.OnSwipePhotoListener,
        View.OnClickListener {
    private PhotoSwipeGallery mImageView;
    private ImageView mDeleteIv;
    private ProgressBar mProgressBar;
    private DeletePhotoTask mDeleteTask;
    private LinkedList<PhotoInfo> mPhotoFiles;
    private ListIterator<PhotoInfo> mPhotosIterator;
    private PhotoInfo mCurrentPhoto = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos_gallery_layout);
        mImageView = (PhotoSwipeGallery)findViewById(R.id.iv_photo_gallery);

        mPhotoFiles = Utils.getAllPhotos();
        if (mPhotoFiles == null || mPhotoFiles.size() <=0) {
            JingCamApp.get().showToast(R.string.no_photo_in_gallery);
            finish();
            return;
        }

        mPhotosIterator = mPhotoFiles.listIterator();
        
        // Calling next then previous leaves the cursor just before the first photo, with that
        // photo as current. The navigation and delete code rely on the cursor sitting on either
        // side of mCurrentPhoto.
        mCurrentPhoto = next();
        previous();
        
        mImageView.setOnSwipePhotoListener(this);
        if (!mImageView.showPhoto(getCurrentPhoto())) {
            JingCamApp.get().showToast(R.string.no_photo_in_gallery);
            finish();
            return;
        }

        findViewById(R.id.iv_share).setOnClickListener(this);
        mDeleteIv = (ImageView)findViewById(R.id.iv_delete);
        mDeleteIv.setOnClickListener(this);
        mProgressBar = (ProgressBar)findViewById(R.id.pb_processing);
    }
    
    private PhotoInfo next() {
        return mPhotosIterator.hasNext() ? mPhotosIterator.next() : null;
    }
    
    private PhotoInfo previous() {
        return mPhotosIterator.hasPrevious() ? mPhotosIterator.previous() : null;
    }

    @Override
    public PhotoInfo getCurrentPhoto() {
        return mCurrentPhoto;
    }

    /**
     * Returns null and leaves mCurrentPhoto unchanged when no photo comes before it.
     */
    @Override
    public PhotoInfo getPreviousPhoto() {
        PhotoInfo photo = null;
        if (hasPrevious()) {
        	// With the cursor after the current photo, previous() returns that photo itself. For
        	// example, with A,B,C, current C and the cursor at the end, previous gives C, so
        	// previous again gives B.
        	photo = previous();
        	if (photo == mCurrentPhoto) {// Iterator returned the current photo, step once more
        		mCurrentPhoto = previous();
			} else {
				mCurrentPhoto = photo;
			}
            photo = mCurrentPhoto;
        }
        return photo;
    }

    /**
     * Returns null and leaves mCurrentPhoto unchanged when no photo comes after it.
     */
    @Override
    public PhotoInfo getNextPhoto() {
        PhotoInfo photo = null;
        if (hasNext()) {
        	// Trace with A,B,C right after onCreate: the cursor is before A, next gives A, which
        	// equals current, so next again makes B current and leaves the cursor between B and C.
        	photo = next();
        	if (photo == mCurrentPhoto) {// Iterator returned the current photo, step once more
        		mCurrentPhoto = next();
			} else {
				mCurrentPhoto = photo;
			}
            photo = mCurrentPhoto;
        }
        return photo;
    }

    @Override
    public boolean hasNext() {
        // indexOf walks the list and matches by equals, which PhotoInfo does not override, so this
        // is an identity lookup that costs linear time per call.
        return mPhotoFiles.indexOf(mCurrentPhoto) < mPhotoFiles.size() - 1;
    }

    @Override
    public boolean hasPrevious() {
        return mPhotoFiles.indexOf(mCurrentPhoto) > 0;
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_share:
                MobclickAgent.onEvent(this, "SharePhoto");

                PhotoInfo photo = mCurrentPhoto;
                if (photo != null && photo.fileName != null) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    // Shares the raw file path as a file: URI with a JPEG type through a chooser.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri
                            .parse("file://" + photo.fileName));
                    startActivity(Intent.createChooser(shareIntent,
                            getString(R.string.share_using)));
                }
                break;

            case R.id.iv_delete:
                MobclickAgent.onEvent(this, "DeletePhoto");
                if (mCurrentPhoto != null) {
                    // Stays disabled until onPostExecute, so the button cannot start another
                    // delete in the meantime.
                    mDeleteIv.setEnabled(false);
                    mProgressBar.setVisibility(View.VISIBLE);
                    
                    mDeleteTask = new DeletePhotoTask();
                    mDeleteTask.execute(mCurrentPhoto);
                }
                break;
        }
    }
    
    @Override
    protected void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
       super.onResume();
       MobclickAgent.onResume(this);
    }
    
    class DeletePhotoTask extends AsyncTask<PhotoInfo, Long, Integer> {

        @Override
        protected Integer doInBackground(PhotoInfo... params) {
            int result = 0;
            if (params != null ) {
                for (PhotoInfo photo : params) {
                    // Sums what Utils.deletePhoto returns for each photo, and the list is changed
                    // only when that sum is positive.
                    result += Utils.deletePhoto(photo);
                }
            }
            
            return result;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            mProgressBar.setVisibility(View.GONE);
            mDeleteIv.setEnabled(true);
            
            if (result > 0) {
            	// Move the iterator to the right place so that it can keep the right logic.
            	if (next()== mCurrentPhoto) {
            		// next returned the current photo, so the cursor was before it, and remove
            		// drops that last-returned element.
            		mPhotosIterator.remove();
				} else {
					// The cursor was after the current photo. With A,B,C,D and current C, next
					// gave D, previous gives D again, and one more previous returns C. At the end
					// of the list, next gave null and previous returns C directly.
					if (previous() != mCurrentPhoto) {
						previous();
					}
					// remove deletes whichever element previous last returned, which is now
					// mCurrentPhoto.
					mPhotosIterator.remove();
				}
            	
                // Prefers the photo after the deleted one, else the one before, and an emptied
                // list leaves both null.
                if (mPhotosIterator.hasNext()) {
                    mCurrentPhoto = next();
                } else {
                    mCurrentPhoto = previous();
                }
                
                if (mCurrentPhoto == null) {
                    JingCamApp.get().showToast(R.string.no_photo_in_gallery);
                    finish();
                } else {
                    mImageView.showPhoto(mCurrentPhoto);
                }
            }
            
            super.onPostExecute(result);
        }
    }
}
