/*
 * Composes a diary entry as an ordered mix of text editors and picture blocks, kept in the list
 * data and redrawn into a LinearLayout by refreshLayout. To publish or save, each editor's text
 * becomes HTML with face images turned into "<-name->" markers, and each picture becomes a
 * "<@img>img:<@img>" marker whose file path goes into a separate list. That string and path list
 * are sent as a multipart upload or stored as a local draft. A draft passed in the "content" extra
 * is rebuilt by splitting on the same markers. A layout listener and a flag keep the face panel
 * and soft keyboard from showing together, and the diary group list is fetched once and cached
 * until a new group is created.
 */
package com.jallalix.mine;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.URLUtils;
import com.db.DiaryDraftOper;
import com.getImageUtil.ChoosePhoto;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.MultipartFormEntity;
import com.talvovan.http.RequestEntity;
import com.jallalix.login.UserLoginState;
import com.jallalix.mine.entity.DiaryDraft;
import com.jallalix.mine.entity.DiaryGroupEntity;
import com.fentevel.jallalix.R;
import com.obmeza.SkinableActivity;
import com.util.Dialog;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.FaceLayout;
import com.view.TopFloatScrollView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReleaseDiaryActivity2 extends SkinableActivity implements View.OnClickListener {

    /**
     * Holds exactly the views in data, in the same order; refreshLayout empties and refills it
     * after every change to data.
     */
    private LinearLayout linearLayout;
    private View parentView;
    /**
     * lastTextParams carries weight 1, so the final editor takes the container's leftover space
     * while the others only wrap their text.
     */
    private LinearLayout.LayoutParams textParams, lastTextParams;
    /**
     * Editors and picture views in content order; each picture view's tag is its file path, which
     * serialization reads back.
     */
    private List<View> data;
    private EditText titleEdit;
    public FaceLayout faceLayout;
    private InputMethodManager imm;
    /**
     * Set when the face button hides the keyboard; the layout listener shows the panel once the
     * keyboard has gone and then clears it.
     */
    private boolean isShowFaceLayout;
    /**
     * Display width less 20 dp, used to size picture views.
     */
    private int width;
    /**
     * Real screen size, used by getimage as the bound for its sample size.
     */
    private int screenWidth;
    private int screenHeight;
    private TextView selectDiaryName;
    private PopupWindow popupWindow;
    private ListView poplistView;
    private TextView visibleTv;
    private ImageView visibleIco;
    /**
     * Stays null until a group is picked; releaseDiary will not send without it.
     */
    private String diaryGroupId;
    /**
     * Cached popup rows; entry 0 is always the synthetic "new diary book" row, which has no group
     * id.
     */
    private List<DiaryGroupEntity> diaryGroupList;
    /**
     * 0, 1 or 2, the index of the chosen visibility option; sent as permissions and stored as a
     * string in drafts.
     */
    private int visitable = 0;
    private DiaryDraftOper diaryDraftOper;
    private DiaryDraft diaryDraft;
    /**
     * -1 for a new entry, otherwise the id of the draft being edited; it picks the save prompt, is
     * written into saved drafts and decides whether the draft is deleted after publishing.
     */
    private int id = -1;
    /**
     * Resolves an image source string as a content URI, decodes it fitted to the screen and
     * returns a drawable, or null if anything fails.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {
                Uri uri = Uri.parse(source);
                Bitmap bitmap = getimage(getContentResolver(), uri);
                drawable = getMyDrawable(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
    };
    /**
     * Filled by isSaveDraft and read later inside the dialog callback, so they live as fields
     * rather than locals.
     */
    List<String> imgPaths;
    StringBuilder contentStr;

    @Override
    protected void changeSkin() {
    }

    @Override
    public void setView() {
        parentView = LayoutInflater.from(context).inflate(R.layout.mine_release_diary2, null);
        setContentView(parentView);
    }

    @Override
    public void initView() {
        findViewById(R.id.go_home).setVisibility(View.GONE);
        TextView titleText = (TextView) findViewById(R.id.title_name);
        TextView leftText = (TextView) findViewById(R.id.left_textv);
        TextView rightText = (TextView) findViewById(R.id.right_text);
        leftText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        leftText.setText("取消");
        rightText.setText("发布");
        titleText.setText("新日记");

        // Both header texts are handled in onClick: cancel goes to the save prompt, publish to
        // releaseDiary.
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        int displayWidth = Utils.getDisplayWidth(context);
        float density = Utils.getDensity(context);
        // For a 1080 px display at density 3 this gives 1080 - 60 = 1020 px.
        width = (int) (displayWidth - (20 * density));
        textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lastTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        visibleTv = (TextView) findViewById(R.id.edit_visible);
        visibleIco = (ImageView) findViewById(R.id.edit_visibleIco);

        titleEdit = (EditText) findViewById(R.id.mine_release_diary_titleEdit);
        selectDiaryName = (TextView) findViewById(R.id.mine_release_diary_diaryName);
        linearLayout = (LinearLayout) findViewById(R.id.mine_release_diary_list);
        faceLayout = (FaceLayout) findViewById(R.id.comment_face_layout);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        diaryDraft = (DiaryDraft) getIntent().getSerializableExtra("content");
        data = new ArrayList<View>();
        // With no draft, the entry starts with one empty editor so there is always somewhere to
        // type.
        if (diaryDraft == null) {
            data.add(getTextView(""));
            refreshLayout();
        } else {
            showDraft();
        }
    }

    /**
     * Rebuilds data from a stored draft and redraws once at the end.
     */
    private void showDraft() {
        id = diaryDraft.id;
        titleEdit.setText(diaryDraft.diaryTitle);
        // The draft's visibility is restored with the label and icon the chooser would set.
        visitable = Integer.parseInt(diaryDraft.visitable);
        visibleTv.setText(new String[] { "公开", "好友可见", "仅自己可见" }[visitable]);
        visibleIco.setImageResource(new int[] { R.drawable.share_open, R.drawable.share_friend, R.drawable.share_only }[visitable]);
        // A body "a<@img>img:<@img>b" splits into ["a", "img:", "b"]. A leading picture gives an
        // empty first piece, and two pictures in a row give an empty piece between them, so each
        // becomes an empty editor.
        String[] content = diaryDraft.diaryContent.split("<@img>");
        // Paths were joined with a trailing ";", which split drops; each "img:" piece takes the
        // next path in order through count.
        String[] images = diaryDraft.imageArr.split(";");
        int count = 0;
        for (int n = 0; n < content.length; n++) {
            if (content[n].equals("img:")) {
                addImg2(images[count]);
                count++;
                // A body ending in a picture marker loses its trailing empty piece to split, so an
                // empty editor is added here to leave room for text after it, as addImg does.
                if (n == (content.length - 1)) {
                    data.add(getTextView(""));
                }
            } else {
                // Text pieces are rendered through getHtmlContent, turning saved markup back into
                // displayed content.
                data.add(getTextView(content[n]));
            }
        }
        refreshLayout();
    }

    @Override
    public void setListener() {
        findViewById(R.id.edit_photoId).setOnClickListener(this);
        findViewById(R.id.edit_cameraId).setOnClickListener(this);
        findViewById(R.id.comment_face_imgBtnId).setOnClickListener(this);
        findViewById(R.id.mine_release_diary_selectDiary).setOnClickListener(this);
        findViewById(R.id.edit_visible_authority_layout).setOnClickListener(this);
        // Keyboard detection listens on the root view inflated in setView.
        KeyboardListener(parentView);

        faceLayout.setFaceCallBack(new FaceLayout.FaceCallBack() {
            public void EditCallBack(CharSequence text) {
                EditText editText;
                // Focus inside an editor uses it directly. Otherwise the entry after the focused
                // view in data is used; if the focus is none of data's views, indexOf returns -1
                // and data's first entry is taken.
                if (linearLayout.findFocus() instanceof EditText) {
                    editText = (EditText) linearLayout.findFocus();
                } else {
                    editText = (EditText) data.get((data.indexOf(linearLayout.findFocus())) + 1);
                }
                // Faces are never inserted into the title.
                if (!titleEdit.isFocused() && editText != null) {
                    Editable eb = editText.getEditableText();
                    int startPosition = editText.getSelectionStart();
                    // The panel's delete cell sends "del": the character before the cursor is
                    // removed instead.
                    if ("del".equals(text)) {
                        if (startPosition > 0) {
                            eb.delete(startPosition - 1, startPosition);
                        }
                    } else {
                        // Inserted at the cursor, so text after it shifts right.
                        eb.insert(startPosition, text);
                    }
                }
            }
        });

        TopFloatScrollView scrollView = (TopFloatScrollView) findViewById(R.id.mine_release_diary_scrollViewId);
        // Any scroll closes the face panel if it is showing, otherwise the keyboard.
        scrollView.setOnScrollListener(new TopFloatScrollView.OnScrollListener() {

            @Override
            public void onScroll(int t) {
                if (faceLayout.getVisibility() == View.VISIBLE) {
                    faceLayout.setVisibility(View.GONE);
                } else {
                    hideSoftInput();
                }
            }
        });
    }

    public void hideOrShowSoftInput() {
        // Toggles rather than sets, so the result depends on the keyboard's current state.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void hideSoftInput() {
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void KeyboardListener(final View v) {
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // A gap over 100 px between the root's height and this view's height means the
                // keyboard is open. With root 1920 and view 1100 the gap is 820, so the face panel
                // is hidden. When the keyboard is closed and the flag is set, the panel is shown
                // instead.
                if (v.getRootView().getHeight() - v.getHeight() > 100) {
                    if (faceLayout.getVisibility() == View.VISIBLE) {
                        faceLayout.setVisibility(View.GONE);
                    }
                } else if (isShowFaceLayout) {
                    faceLayout.setVisibility(View.VISIBLE);
                    isShowFaceLayout = false;
                }
            }
        });
    }

    /**
     * Decodes the image in two passes. The first reads only the bounds, and the second decodes
     * with a whole-number sample size fitted to the screen. For a 3000x2000 image on a 1080 px
     * wide screen, be = 3000 / 1080 = 2. A square image is fitted by its width, and images no larger
     * than the screen keep be = 1. Returns null if the stream cannot be opened or decoded.
     */
    private Bitmap getimage(ContentResolver cr, Uri uri) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // This pass returns no bitmap and only fills outWidth and outHeight.
            newOpts.inJustDecodeBounds = true;
            InputStream inputStream = cr.openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, newOpts);
            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            int hh = screenHeight;
            int ww = screenWidth;
            int be = 1;
            if (w >= h && w > ww) {
                be = w / ww;
            } else if (h > w && h > hh) {
                be = h / hh;
            }
            newOpts.inSampleSize = be;
            // The first stream has already been read by the bounds pass, so a new one is opened
            // for the real decode.
            inputStream = cr.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, newOpts);
        } catch (Exception e) {
            System.out.println("文件不存在");
        }
        return bitmap;
    }

    /**
     * Spanned text draws a drawable only within its bounds, so they are set to the bitmap's
     * intrinsic size.
     */
    private static Drawable getMyDrawable(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(bitmap);
        int imgHeight = drawable.getIntrinsicHeight();
        int imgWidth = drawable.getIntrinsicWidth();
        drawable.setBounds(0, 0, imgWidth, imgHeight);

        return drawable;
    }

    /**
     * Adds a picture and then a fresh empty editor so typing can continue below it, then redraws.
     */
    public void addImg(String filePath) {
        data.add(getImageView(filePath));
        data.add(getTextView(""));
        refreshLayout();
    }

    /**
     * Adds only the picture and does not redraw; showDraft adds the editors and redraws once at
     * the end.
     */
    public void addImg2(String filePath) {
        data.add(getImageView(filePath));
    }

    private void showDiaryListDialog(View v, final List<DiaryGroupEntity> list) {
        poplistView = new ListView(this);
        poplistView.setAdapter(new PopuListViewAdapter(list));
        poplistView.setDivider(getResources().getDrawable(R.color.popuwindow_divider));
        poplistView.setDividerHeight(1);
        poplistView.setBackgroundResource(R.drawable.btn_2_bg_normal_wihte);
        // 150 dp wide; 450 px at density 3.
        int width = (int) (150 * Utils.getDensity(context));
        popupWindow = new PopupWindow(poplistView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_diary_item));
        // On a 1080 px display at density 3: 1080 - 450 - 25 = 605 px offset from the anchor's
        // left edge.
        int xPos = Utils.getDisplayWidth(context) - width - 25;
        popupWindow.showAsDropDown(v, xPos, 0);
        poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                popupWindow.dismiss();
                // Row 0 is the synthetic "new diary book" row: it opens NewDiaryGroupActivity with
                // request 11, whose result 12 clears the cache in onActivityResult.
                if (position == 0) {
                    Intent intent = new Intent(context, NewDiaryGroupActivity.class);
                    startActivityForResult(intent, 11);
                } else {
                    selectDiaryName.setText(list.get(position).groupName);
                    diaryGroupId = list.get(position).diaryGroupId;
                }
            }
        });
    }

    /**
     * Serializes the entry the same way releaseDiary does, then asks whether to keep it, or just
     * closes when nothing was entered.
     */
    private void isSaveDraft() {
        String topic = "是否保存为草稿？";
        if (id != -1) {
            topic = "是否保存修改？";
        }

        contentStr = new StringBuilder();
        imgPaths = new ArrayList<String>();
        for (int n = 0; n < data.size(); n++) {
            if (data.get(n) instanceof EditText) {
                contentStr.append(getText((EditText) data.get(n)));
            } else {
                contentStr.append("<@img>" + "img:<@img>");
                imgPaths.add(data.get(n).getTag().toString());
            }
        }
        // Blank editors serialize to "" through getText, so an entry with a blank title, no text
        // and no pictures closes without a prompt.
        if (titleEdit.getText().toString().trim().equals("") && contentStr.toString().equals("") && imgPaths.isEmpty()) {
            finish();
        } else {
            Dialog.showTopicDialogs(topic, context, new Dialog.DialogClickBack() {
                @Override
                public void define() {
                    saveDraft(titleEdit.getText().toString(), contentStr.toString(), imgPaths);
                    // Result 12 is set only when a draft was saved; the cancel branch closes
                    // without it.
                    setResult(12);
                    finish();
                }

                @Override
                public void cancel() {
                    finish();
                }
            });
        }
    }

    /**
     * Back goes through the save prompt instead of closing directly.
     */
    public void onBackPressed() {
        isSaveDraft();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.comment_face_imgBtnId:
            // Opening the panel hides the keyboard first and sets the flag, so the layout listener
            // can show the panel again once the keyboard has closed.
            if (faceLayout.getVisibility() == View.GONE) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                isShowFaceLayout = true;
                faceLayout.setVisibility(View.VISIBLE);
            } else {
                faceLayout.setVisibility(View.GONE);
            }
            break;
        case R.id.edit_photoId:
            ChoosePhoto.MyAlbums((Activity) context, 3);
            break;
        case R.id.edit_cameraId:
            ChoosePhoto.onCamera((Activity) context);
            break;
        case R.id.right_text:
            releaseDiary();
            break;
        case R.id.left_textv:
            isSaveDraft();
            break;
        case R.id.mine_release_diary_selectDiary:
            // The cached list avoids a second fetch; getDiaryGroup shows the popup itself once its
            // data arrives.
            if (diaryGroupList != null) {
                showDiaryListDialog(v, diaryGroupList);
            } else {
                getDiaryGroup(v);
            }
            break;
        case R.id.edit_visible_authority_layout:
            // Positions 0 to 2 match the label and icon arrays in showDraft, so a reopened draft
            // shows the same choice.
            ArrayList<String> visibleList = new ArrayList<String>();
            visibleList.add("公开");
            visibleList.add("好友可见");
            visibleList.add("仅自己可见");
            Dialog.showListDialogs(visibleList, context, new Dialog.DialogSelectClickBack() {
                @Override
                public void select(String msg, int position) {
                    visibleTv.setText(msg);
                    switch (position) {
                    case 0:
                        visibleIco.setImageResource(R.drawable.share_open);
                        visitable = 0;
                        break;
                    case 1:
                        visibleIco.setImageResource(R.drawable.share_friend);
                        visitable = 1;
                        break;
                    case 2:
                        visibleIco.setImageResource(R.drawable.share_only);
                        visitable = 2;
                        break;
                    }
                }
            });
            break;
        }
    }

    /**
     * Every view is removed and re-added in data's order; only the last entry, if it is an editor,
     * gets the stretching parameters, and picture blocks are added without explicit parameters.
     */
    private void refreshLayout() {
        linearLayout.removeAllViews();
        for (int n = 0; n < data.size(); n++) {
            if (data.get(n) instanceof EditText) {
                if (n == (data.size() - 1)) {
                    linearLayout.addView(data.get(n), lastTextParams);
                } else {
                    linearLayout.addView(data.get(n), textParams);
                }
            } else {
                linearLayout.addView(data.get(n));
            }
        }
    }

    private View getTextView(String text) {
        // Inflated with no parent, so the layout parameters come from refreshLayout.
        EditText view = (EditText) LayoutInflater.from(context).inflate(R.layout.mine_release_diary_item_text, null);
        view.setText(faceLayout.getHtmlContent(text));
        return view;
    }

    private View getImageView(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at half size per side: a 4000x3000 file becomes 2000x1500.
        options.inSampleSize = 2;
        final Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
        final View view = LayoutInflater.from(context).inflate(R.layout.mine_release_diary_item_img, null);
        ImageView img = (ImageView) view.findViewById(R.id.mine_release_diary_item_imgView);
        ImageView delBtn = (ImageView) view.findViewById(R.id.mine_release_diary_item_img_del);
        img.setImageBitmap(bmp);
        // The path tag is what serialization reads back for the upload and the draft.
        view.setTag(filePath);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mImageFetcher.setBestImageViewSize(width, bmp, params, img);
        delBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // index is the position right after this picture. For data [E0, P1, E2], deleting
                // P1 gives index 2: E2's text is appended to E0 after a newline, both E2 and P1
                // are removed, and data becomes [E0].
                int index = (data.indexOf(view)) + 1;
                if (data.size() > index) {
                    if (data.get(index) instanceof EditText) {
                        ((EditText) data.get(index - 2)).append("\n");
                        ((EditText) data.get(index - 2)).append(faceLayout.getHtmlContent(getText((EditText) data
                                .get(index))));
                        data.remove(index);
                        data.remove(view);
                    } else {
                        data.remove(view);
                    }
                } else {
                    data.remove(view);
                }
                // The bitmap is recycled only after the view has left data, just before the redraw
                // that drops it from the screen.
                if (bmp != null) {
                    bmp.recycle();
                }
                refreshLayout();
            }
        });
        return view;
    }

    /**
     * Returns "" for blank text. Otherwise it converts the text to HTML, filters it through
     * FilterHtml and replaces each face image tag with "<-" + resource entry name + "->".
     */
    public String getText(EditText commentEdit) {
        String s = "";
        if (commentEdit != null) {
            if (commentEdit.getText().toString().trim().equals("")) {
                s = "";
            } else {
                s = faceLayout.FilterHtml(Html.toHtml(commentEdit.getText()));
                try {
                    // For "<img src=\"123\">rest", the piece after "<img" loses src=\" and splits
                    // on \"> into [" 123", "rest"]; the first part is parsed as a resource id and
                    // becomes "<-" plus the entry name of resource 123 plus "->", followed by
                    // "rest".
                    String[] message = s.split("<img");
                    s = "";
                    for (int i = 0; i < message.length; i++) {
                        if (message[i].contains("src=")) {
                            String[] imgParts = message[i].replace("src=\"", "").split("\">");
                            for (int n = 0; n < imgParts.length; n++) {
                                if (n == 0) {
                                    s = s + "<-" + getResources().getResourceEntryName(Integer.parseInt(imgParts[0].trim()))
                                            + "->";
                                } else {
                                    s = s + imgParts[n];
                                }
                            }
                        } else {
                            s = s + message[i];
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
        return s;
    }

    /**
     * Fetches the user's diary groups and then shows the popup anchored to the tapped view.
     */
    private void getDiaryGroup(final View v) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("diaryBean.issueUserId", UserLoginState.getUserInfo().userId);
        RequestEntity requestEntity = new RequestEntity(URLUtils.DIARY_GROUP_LIST, map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                String res = JsonUtil.getJsonValueByKey(result, "diaryGroupList", "");
                // Both branches leave the list holding only the synthetic "+新建日记本" row, which the
                // popup's row 0 relies on, before the fetched groups are appended.
                if (diaryGroupList == null) {
                    diaryGroupList = new ArrayList<DiaryGroupEntity>();
                    DiaryGroupEntity diaryGroupEntity = new DiaryGroupEntity();
                    diaryGroupEntity.groupName = "+新建日记本";
                    diaryGroupList.add(diaryGroupEntity);
                } else {
                    diaryGroupList.clear();
                    DiaryGroupEntity diaryGroupEntity = new DiaryGroupEntity();
                    diaryGroupEntity.groupName = "+新建日记本";
                    diaryGroupList.add(diaryGroupEntity);
                }
                diaryGroupList.addAll(JsonUtil.toObjectList(res, DiaryGroupEntity.class));
                showDiaryListDialog(v, diaryGroupList);
            }
        });
        apiCaller.call(requestEntity, this);
    }

    /**
     * Created on the main thread with the activity, so message 1 runs releaseDiary on the UI
     * thread even when it is sent from a worker thread.
     */
    private Handler releaseHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                releaseDiary();
            }
        };
    };

    /**
     * Saves the bitmap to "temp.jpg" on a worker thread and then triggers releaseDiary through
     * releaseHandler. A null bitmap triggers it straight away.
     */
    private void compressImage(final Bitmap bitmap) {
        if (bitmap == null) {
            releaseHandler.sendEmptyMessage(1);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // newPath is written on the worker thread before the message is sent.
                    newPath = Utils.saveImageToDisk(bitmap, "temp.jpg", context);
                    releaseHandler.sendEmptyMessage(1);
                }
            }).start();
        }
    }

    String newPath;

    private void releaseDiary() {
        // Checks run in order: group, then title, then content; each failure shows a toast and
        // sends nothing. The title check compares the untrimmed text.
        if (diaryGroupId == null || diaryGroupId.equals("")) {
            ToastUtil.showToast(context, "请选择日记本");
        } else {
            String title = titleEdit.getText().toString();
            if (!title.equals("")) {
                StringBuilder contentStr = new StringBuilder();
                List<String> imgPaths = new ArrayList<String>();
                for (int n = 0; n < data.size(); n++) {
                    if (data.get(n) instanceof EditText) {
                        contentStr.append(getText((EditText) data.get(n)));
                    } else {
                        contentStr.append("<@img>" + "img:<@img>");
                        imgPaths.add(data.get(n).getTag().toString());
                    }
                }
                if (contentStr.toString().equals("") && imgPaths.isEmpty()) {
                    ToastUtil.showToast(context, "内容不能为空");
                } else {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("diaryBean.issueUserId", UserLoginState.getUserInfo().userId);
                    map.put("diaryBean.diaryGroupId", diaryGroupId);
                    map.put("diaryBean.diaryTitle", title);
                    map.put("diaryBean.diaryContent", contentStr.toString());
                    map.put("diaryBean.permissions", visitable);
                    map.put("diaryBean.isDraft", 0);
                    map.put("diaryBean.systype", "android");

                    Map<String, List<String>> fileListMap = new HashMap<String, List<String>>();
                    // The path list follows the same order as the picture markers in the content
                    // string.
                    fileListMap.put("diaryBean.imageItem", imgPaths);
                    MultipartFormEntity multipartFormEntity = new MultipartFormEntity(URLUtils.RELEASE_DIARY);
                    multipartFormEntity.setTextFields(map);
                    multipartFormEntity.setFileList(fileListMap);
                    upLoad(multipartFormEntity);
                }
            } else {
                ToastUtil.showToast(context, "标题不能为空");
            }
        }
    }

    /**
     * Stores the serialized entry locally with a formatted timestamp; id is -1 for a new entry,
     * otherwise the draft being edited.
     */
    private void saveDraft(String title, String content, List<String> imgPaths) {
        if (diaryDraftOper == null) {
            diaryDraftOper = new DiaryDraftOper(context);
        }
        StringBuilder imageArr = new StringBuilder();
        for (String imgPath : imgPaths) {
            // ["/a.jpg", "/b.jpg"] becomes "/a.jpg;/b.jpg;", which showDraft splits back into two
            // paths.
            imageArr.append(imgPath + ";");
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());
        String createtime = formatter.format(curDate);
        DiaryDraft diaryDraft = new DiaryDraft();
        diaryDraft.id = id;
        diaryDraft.diaryContent = content;
        diaryDraft.createtime = createtime;
        diaryDraft.visitable = String.valueOf(visitable);
        diaryDraft.diaryTitle = title;
        diaryDraft.imageArr = imageArr.toString();
        diaryDraftOper.save(diaryDraft);
    }

    public void upLoad(MultipartFormEntity multipartFormEntity) {
        multipartFormEntity.setMode(3);
        multipartFormEntity.setOnHttpListener(new DefaultHttpCallback(context) {

            @Override
            public void onRequestPrepared() {
                // Shows a progress message, and the dialog cannot be dismissed by touching outside
                // it.
                super.onRequestPrepared("正在上传...");
                mDialog.setCanceledOnTouchOutside(false);
            }

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                ToastUtil.showToast(ReleaseDiaryActivity2.this.context, "发布成功");
                // When an existing draft was published, it is deleted so it is not offered again.
                if (id != -1) {
                    if (diaryDraftOper == null) {
                        diaryDraftOper = new DiaryDraftOper(ReleaseDiaryActivity2.this.context);
                    }
                    diaryDraftOper.delete(id);
                }
                setResult(12);
                finish();
            }
        });

        ApiCaller apiCaller = new ApiCaller(multipartFormEntity.mOnHttpListener);
        apiCaller.call(multipartFormEntity, context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // A camera capture is added only if the file at ChoosePhoto.imageFile exists.
        case 2:
            File imageFile = new File(ChoosePhoto.imageFile);
            if (imageFile.isFile()) {
                addImg(imageFile.getPath());
            }
            break;

        case 1:
            if (data != null) {
                try {
                    ArrayList<CharSequence> list = data
                            .getCharSequenceArrayListExtra("data");
                    // Each returned path goes through addImg, so every picture gets its own empty
                    // editor after it.
                    for (int i = 0; i < list.size(); i++) {
                        addImg(list.get(i).toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        case 3:
            if (data != null) {
                Bundle extras = data.getExtras();
                Bitmap bitmap = extras.getParcelable("data");
            }
            break;
        case 11:
            // A new group was created, so the cache is dropped and the next tap fetches the list
            // again with it included.
            if (resultCode == 12) {
                diaryGroupList = null;
            }
            break;
        }
    }

    private class PopuListViewAdapter extends BaseAdapter {
        List<DiaryGroupEntity> list;

        public PopuListViewAdapter(List<DiaryGroupEntity> list) {
            this.list = list;
        }

        public int getCount() {
            return list != null ? list.size() : 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = LayoutInflater.from(context).inflate(R.layout.mine_release_diary_popuwindow_listview_item, null);
            TextView textView = (TextView) v.findViewById(R.id.textId);
            // Row 0, the create row, is drawn in red to set it apart from real groups.
            if (position == 0) {
                textView.setTextColor(0xffd91a16);
            }
            textView.setText(list.get(position).groupName);

            return v;
        }
    }
}
