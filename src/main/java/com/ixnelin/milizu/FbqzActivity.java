/*
 * Form for posting or editing a rent-wanted listing. Four choice fields are filled from fixed
 * string arrays through a bottom popup list. submitData turns the chosen text back into array
 * indexes with indexOf before it builds an ItemBean. If the launching intent carries an ItemBean
 * under "itemBean", the form is prefilled and submission updates that object by its id; otherwise
 * a new object is saved. Both paths report the result in a toast and open MyIssueActivity on
 * success.
 */
package com.ixnelin.milizu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.jude.utils.JUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixnelin.common.CommonHelper;
import com.ixnelin.entity.ItemBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布或修改求租信息（rentalType为2的ItemBean）
 */
public class FbqzActivity extends AppCompatActivity {
    /**
     * The choice fields hold the selected label text, and the matching index is recovered only at
     * submit time.
     */
    TextView qiuzuType, region, houseType, checkInDate;
    EditText content, description, linkman, phone;
    PopupWindow popupWindow;
    BmobUser bmobUser;
    ItemBean mItemBean;

    /**
     * The stored fields are positions in these arrays, so reordering or inserting entries changes
     * the meaning of records already saved.
     */
    String[] qiuzuTypes = {"整租", "合租"};
    String[] regions = {"浦东", "闵行", "徐汇", "长宁", "普陀", "静安", "卢湾", "黄浦", "闸北", "虹口", "杨浦", "宝山", "嘉定", "青浦", "松江", "金山", "奉贤", "南汇", "崇明"};
    String[] houseTypes = {"1室", "2室", "3室", "4室及以上"};
    String[] checkInDates = {"3天内", "7天内", "10天内", "15天内", "待定"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbqz_layout);
        CommonHelper.setActionBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView textView = (TextView) findViewById(R.id.tv_toolbar);
        textView.setText("求租信息");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        qiuzuType = (TextView) findViewById(R.id.tv_qiuzuType);
        region = (TextView) findViewById(R.id.tv_region);
        houseType = (TextView) findViewById(R.id.tv_houseType);
        checkInDate = (TextView) findViewById(R.id.tv_checkInDate);
        content = (EditText) findViewById(R.id.et_content);
        description = (EditText) findViewById(R.id.et_description);
        linkman = (EditText) findViewById(R.id.et_linkman);
        phone = (EditText) findViewById(R.id.et_phone);

        // The current logged-in user, whose phone number is also used as the issuer at submit
        // time.
        bmobUser = BmobUser.getCurrentUser();
        if (bmobUser != null) {
            phone.setText(bmobUser.getMobilePhoneNumber());
        }
        // Fills the contact name from the private mypref preferences, or leaves it empty when none
        // is stored.
        SharedPreferences pref = getSharedPreferences("mypref", MODE_PRIVATE);
        linkman.setText(pref.getString("linkman", ""));

        // This is set only when editing; the prefill below overwrites the phone and contact name
        // read above.
        mItemBean = (ItemBean) getIntent().getSerializableExtra("itemBean");
        if (mItemBean != null) {
            // The stored codes are used directly as array indexes. Submission rejects an unchosen
            // type, so records saved by this form hold 0 or 1 here.
            qiuzuType.setText(qiuzuTypes[mItemBean.qiuzuType]);
            region.setText(mItemBean.district);
            // -1 is the stored value for no choice, and in that case the label is left unset.
            if (mItemBean.qiuzuHouseType != -1) {
                houseType.setText(houseTypes[mItemBean.qiuzuHouseType]);
            }
            if (mItemBean.checkInDate != -1) {
                checkInDate.setText(checkInDates[mItemBean.checkInDate]);
            }
            // The budget is stored as an Integer and shown as its decimal text.
            content.setText(mItemBean.content.toString());
            description.setText(mItemBean.description);
            linkman.setText(mItemBean.linkman);
            phone.setText(mItemBean.phone);
        }
    }

    /**
     * Each handler opens the popup with the matching option array and target label; the View
     * argument only anchors the popup.
     */
    public void showQiuzuTypeDialog(View view) {
        showPopupWindow(view, qiuzuTypes, qiuzuType);
    }

    public void showRegionDialog(View view) {
        showPopupWindow(view, regions, region);
    }

    public void showHouseTypeDialog(View view) {
        showPopupWindow(view, houseTypes, houseType);
    }

    public void showCheckInDateDialog(View view) {
        showPopupWindow(view, checkInDates, checkInDate);
    }

    /**
     * 弹出选择列表，选中项写入textView
     */
    private void showPopupWindow(View view, final String[] items, final TextView textView) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindows_layout, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The height is fixed at 60% of the screen height, replacing the WRAP_CONTENT given above.
        // For example, a 1920 px screen gives 1152 px.
        popupWindow.setHeight((int) (metric.heightPixels * 0.6));
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.toolbar_white));
        // Dims the activity window to half opacity while the popup is showing; the dismiss
        // listener sets it back to 1.
        backgroundAlpha(0.5f);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // Each option becomes a one-entry map so that SimpleAdapter can bind it to the regionItem
        // view.
        List<Map<String, Object>> itemList = new ArrayList<>();
        for (String item : items) {
            Map<String, Object> filteritem = new HashMap<>();
            filteritem.put("regionItem", item);
            itemList.add(filteritem);
        }
        ListView list1 = (ListView) contentView.findViewById(R.id.list1);
        list1.setAdapter(new SimpleAdapter(this, itemList, R.layout.filteritem_layout,
                new String[]{"regionItem"}, new int[]{R.id.regionItem}));
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the row position, which equals the array index because the rows were built
                // in array order.
                textView.setText(items[i]);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Changes the alpha of the whole activity window, not only its background.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 选中项在items中的序号，未选择时为-1
     */
    private int indexOf(String[] items, TextView textView) {
        // Uses an exact text match. For example, the second entry of qiuzuTypes gives 1, while an
        // untouched or unknown label gives -1.
        return Arrays.asList(items).indexOf(textView.getText().toString());
    }

    public void submitData(View view) {
        // The checks run in the order network, type, district, budget, and only the first failure
        // is shown.
        int _qiuzuType = indexOf(qiuzuTypes, qiuzuType);
        String _district = region.getText().toString();
        if (!JUtils.isNetWorkAvilable()) {
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
        } else if (_qiuzuType == -1) {
            JUtils.Toast("请选择求租类型");
        } else if (_district.equals("")) {
            JUtils.Toast("请选择区域");
        } else if (content.getText().toString().equals("")) {
            JUtils.Toast("请输入预算");
        } else {
            // House type and check-in date are optional and are stored as -1 when not chosen.
            int _houseType = indexOf(houseTypes, houseType);
            String _linkman = linkman.getText().toString();
            ItemBean itemBean = new ItemBean();
            // The value 2 marks the record as a rent-wanted post.
            itemBean.rentalType = 2;
            itemBean.qiuzuType = _qiuzuType;
            itemBean.city = "上海市";
            itemBean.district = _district;
            // The district text is written to both region and district.
            itemBean.region = _district;
            itemBean.qiuzuHouseType = _houseType;
            if (_houseType != -1) {
                // houseCode is one-based, so index 0 (the first house type) gives 1. It stays null
                // when no house type is chosen.
                itemBean.houseCode = _houseType + 1;
            }
            itemBean.checkInDate = indexOf(checkInDates, checkInDate);
            // The budget field is parsed as a whole number, read with the unit set just below.
            itemBean.content = Integer.parseInt(content.getText().toString());
            itemBean.unit = "元/月";
            // The title is generated from the contact name, the district and the chosen rental
            // type.
            itemBean.title = _linkman + "正在找" + _district + "的" + qiuzuTypes[_qiuzuType] + "房";
            itemBean.description = description.getText().toString();
            itemBean.linkman = _linkman;
            itemBean.phone = phone.getText().toString();
            // The issuer is the logged-in user's phone number, which may differ from the contact
            // phone typed into the form.
            itemBean.issuer = bmobUser.getMobilePhoneNumber();
            itemBean.imageUrl = "";
            itemBean.facilities = "";
            // Both new and edited posts are marked as passed, with the top, recommend and
            // certification flags off.
            itemBean.isPass = true;
            itemBean.isTop = false;
            itemBean.isRecommend = false;
            itemBean.isCertification = false;

            if (mItemBean != null) {
                // Editing updates the existing object, found by its id, with the fields set on
                // this new bean.
                itemBean.update(mItemBean.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if (e == null) {
                            JUtils.Toast("求租信息更新成功");
                            // Both callbacks run after the asynchronous request finishes; on
                            // success they open the listing screen without finishing this
                            // activity.
                            startActivity(new Intent(FbqzActivity.this, MyIssueActivity.class));
                        } else {
                            JUtils.Toast("求租信息更新失败");
                        }
                    }
                });
            } else {
                itemBean.save(new SaveListener<String>() {
                    @Override
                    public void done(String objectId, BmobException e) {
                        if (e == null) {
                            JUtils.Toast("求租信息发布成功");
                            startActivity(new Intent(FbqzActivity.this, MyIssueActivity.class));
                        } else {
                            JUtils.Toast("求租信息发布失败");
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
