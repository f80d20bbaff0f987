package com.getImageUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fentevel.jallalix.R;

/**
 * 选择图片对话框：从相册选择（requestCode 1）或拍照（requestCode 2），结果回到打开它的 Activity 或
 * Fragment 的 onActivityResult。
 */
public class GetImageDialog {

	/**
	 * @param maxCount 相册最多选几张
	 * @param bgResId 两个选项的背景，0 为默认
	 */
	public static void PicDialog(final Activity activity, final int maxCount, int bgResId) {
		final Dialog dialog = create(activity, bgResId);
		dialog.findViewById(R.id.dialog_tips_message1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ChoosePhoto.MyAlbums(activity, maxCount);
			}
		});
		dialog.findViewById(R.id.dialog_tips_message2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ChoosePhoto.onCamera(activity);
			}
		});
		dialog.show();
	}

	/**
	 * 由 Fragment 打开相册或相机，结果回到这个 Fragment
	 */
	public static void PicDialog(final Fragment fragment, final int maxCount, int bgResId) {
		final Dialog dialog = create(fragment.getActivity(), bgResId);
		dialog.findViewById(R.id.dialog_tips_message1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				fragment.startActivityForResult(ChoosePhoto.albumIntent(fragment.getActivity(), maxCount), 1);
			}
		});
		dialog.findViewById(R.id.dialog_tips_message2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				fragment.startActivityForResult(ChoosePhoto.cameraIntent(fragment.getActivity()), 2);
			}
		});
		dialog.show();
	}

	private static Dialog create(Context context, int bgResId) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_choose);
		if (bgResId != 0) {
			dialog.findViewById(R.id.dialog_tips_message1).setBackgroundResource(bgResId);
			dialog.findViewById(R.id.dialog_tips_message2).setBackgroundResource(bgResId);
		}
		dialog.findViewById(R.id.dialog_tips_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
