/*
 * Shows the signed-in user's diary groups as a list fetched from the server and drawn by an inner
 * adapter that colours each row by its position. setListAdapter creates the empty list, the
 * adapter and the shared slide-in animation, then runs the first fetch. getData ignores its
 * refresh type and page number and simply reruns the same fetch. The right-hand title text toggles
 * edit mode, which redraws every row with or without a delete button. A delete sends the group id
 * and then refetches the whole list, while tapping a row opens MineDiaryListActivity with that
 * group's id.
 */
package com.jallalix.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.base.ListViewBaseActivity;
import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.login.UserLoginState;
import com.jallalix.mine.entity.DiaryGroupEntity;
import com.fentevel.jallalix.R;
import com.util.JsonUtil;
import com.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description :我的日记分组列表
 */
public class MineDiaryGroupListActivity extends ListViewBaseActivity {
    private List<DiaryGroupEntity> diaryGroupList;
    private MyAdapter myAdapter;
    /**
     * Row colours are cycled by position modulo the array length; for example, position 5 uses
     * index 1.
     */
    private int[] colors = {0xff15b4ee, 0xff41d2a4, 0xffecbf4b, 0xffff6a5a};
    /**
     * These backgrounds are indexed modulo colors.length, so this array must keep the same length
     * as colors.
     */
    private int[] delBtnBg = {R.drawable.diary_bg1, R.drawable.diary_bg2, R.drawable.diary_bg3, R.drawable.diary_bg4};
    /**
     * While true, getView shows a delete button on each row; the title click flips it.
     */
    private boolean isEdit = false;
    private Animation animation;

    @Override
    protected String getTitleName() {
        // The click handler calls myAdapter, so it depends on setListAdapter having created the
        // adapter first.
        TextView rightTv = (TextView) findViewById(R.id.right_text);
        rightTv.setText("编辑");
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    isEdit = false;
                } else {
                    isEdit = true;
                }
                myAdapter.notifyDataSetChanged();
            }
        });
        return "我的日记";
    }

    @Override
    protected void getData(int refreshType, int pageNo) {
        // Every call reloads the full group list, because no paging is applied.
        getDiaryGroup();
    }

    @Override
    protected void setListAdapter(ListView listView) {
        // The list starts empty, so getCount returns 0 until the first response replaces it.
        diaryGroupList = new ArrayList<DiaryGroupEntity>();
        animation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        getDiaryGroup();
    }

    private void getDiaryGroup() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Only groups issued by the logged-in user are requested; getUserInfo must return a user
        // here or the field access throws.
        map.put("diaryBean.issueUserId", UserLoginState.getUserInfo().userId);
        RequestEntity requestEntity = new RequestEntity(URLUtils.DIARY_GROUP_LIST, map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                // loadComplete runs on both success and failure, so the loading state ends either
                // way.
                loadComplete();
                String res = JsonUtil.getJsonValueByKey(result, "diaryGroupList");
                // The list is replaced rather than merged, so the rows mirror exactly what the
                // server returned.
                diaryGroupList = JsonUtil.toObjectList(res, DiaryGroupEntity.class);
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                loadComplete();
            }
        });
        apiCaller.call(requestEntity, this);
    }

    private void delDiaryGroup(String groupId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("diaryBean.diaryGroupId", groupId);
        RequestEntity requestEntity = new RequestEntity(URLUtils.DEL_DIARY_GROUP, map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                ToastUtil.showToast(context, "删除成功！");
                // The list is reloaded instead of removing the row locally, so row numbers and
                // colours are recomputed for the remaining groups.
                getDiaryGroup();
            }
        });
        apiCaller.call(requestEntity, this);
    }

    private class MyAdapter extends BaseAdapter {
        /**
         * This is the highest position animated so far; the start value of -1 lets position 0
         * animate on first display.
         */
        private int lastPosition = -1;

        @Override
        public int getCount() {
            return diaryGroupList == null ? 0 : diaryGroupList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, and convertView is never reused.
            View v = LayoutInflater.from(context).inflate(R.layout.mine_detail_diary_item, null);
            View contentView = v.findViewById(R.id.mine_detail_item_contentView);
            View bgView = v.findViewById(R.id.mine_detail_item_diary_bg);
            TextView countTv = (TextView) v.findViewById(R.id.mine_detail_item_diary_count);
            TextView titleTv = (TextView) v.findViewById(R.id.mine_detail_item_diary_titleTv);
            TextView createTimeTv = (TextView) v.findViewById(R.id.mine_detail_item_diary_creatTimeTv);
            View delBtn = v.findViewById(R.id.mine_diary_list_item_delLayout);
            TextView medicalTv = (TextView) v.findViewById(R.id.mine_detail_item_diary_medicalTv);
            // Row numbers are 1-based, so position 0 shows "1".
            countTv.setText(position + 1 + "");
            titleTv.setText(diaryGroupList.get(position).groupName);
            createTimeTv.setText(diaryGroupList.get(position).createtime);
            medicalTv.setText(diaryGroupList.get(position).symptomName);
            countTv.setTextColor(colors[position % colors.length]);
            bgView.setBackgroundColor(colors[position % colors.length]);
            if (isEdit) {
                delBtn.setVisibility(View.VISIBLE);
                delBtn.setBackgroundResource(delBtnBg[position % colors.length]);
                // The single shared animation restarts on every visible delete button whenever
                // rows redraw in edit mode.
                delBtn.startAnimation(animation);
            } else {
                delBtn.setVisibility(View.GONE);
            }
            // Only rows further down than any seen before animate; after reaching position 7,
            // scrolling back to position 2 shows none. Because this branch requires position >
            // lastPosition, the choice below always yields list_up_from_bottom.
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(context,
                        (position > lastPosition) ? R.anim.list_up_from_bottom
                                : R.anim.list_down_from_top);
                v.startAnimation(animation);
                lastPosition = position;
            }
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MineDiaryListActivity.class);
                    // The captured position is looked up in the list as it stands at click time.
                    intent.putExtra("id", diaryGroupList.get(position).diaryGroupId);
                    startActivity(intent);
                }
            });
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group id is read from the current list when the button is tapped, not
                    // when the row was drawn.
                    delDiaryGroup(diaryGroupList.get(position).diaryGroupId);
                }
            });
            return v;
        }
    }
}
