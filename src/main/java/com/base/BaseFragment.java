/*
 * Fragment counterpart of BaseActivity. onCreate prepares an ImageFetcher (unless
 * isCreateImageFetcher is false), the host activity as context, and the SkinManager. onDestroy
 * shuts the fetcher's executor down and recycles its placeholder bitmap. Activity starts are
 * followed by the same enter transition, applied through the host activity.
 */
package com.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renraRix.ImageFetcher;
import com.fentevel.jallalix.R;
import com.obmeza.SkinManager;

public class BaseFragment extends Fragment{
	
	public ImageFetcher mImageFetcher;
	public Context context;
	public SkinManager skinManager;
	protected boolean isCreateImageFetcher = true ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isCreateImageFetcher){
			if(mImageFetcher == null){
				// Uses getActivity() directly because context is only assigned below.
				mImageFetcher = new ImageFetcher(getActivity());
				mImageFetcher.setLoadingImage(R.drawable.nopicture);
			}
		}
		context = getActivity();
		skinManager = SkinManager.getInstance(context);
	}
	
	/**
	 * Call with the fragment's root view. It hides title_topview before KitKat and does nothing
	 * when that view is absent.
	 */
	protected void setTitleStyle(View v){
		View view = v.findViewById(R.id.title_topview);
		if(view != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		if(mImageFetcher != null && mImageFetcher.executorService != null){
			mImageFetcher.executorService.shutdownNow();
		}
		if(mImageFetcher != null && mImageFetcher.mLoadingBitmap != null){
			mImageFetcher.mLoadingBitmap.recycle();
			mImageFetcher.mLoadingBitmap = null;
		}
		mImageFetcher = null;
		super.onDestroy();
	}
	
	public void outActivityAnimation(){
		// The fragment must be attached, since getActivity() is dereferenced here and in
		// startOtherActivityAnimation.
		getActivity().overridePendingTransition(R.anim.normal, R.anim.push_scal_out);
	}
	
	public void startOtherActivityAnimation(){
		getActivity().overridePendingTransition(R.anim.push_scal_in, R.anim.normal);
	}

	@Override
	public void startActivity(Intent intent) {
		// A null intent is ignored instead of being passed on; startActivityForResult below has no
		// such check.
		if(intent != null){
			super.startActivity(intent);
			startOtherActivityAnimation();
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		startOtherActivityAnimation();
	}
}
