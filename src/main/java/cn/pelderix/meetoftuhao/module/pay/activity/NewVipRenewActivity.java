/*
 * Lists renewal packages and passes the chosen one to PayActivity1. onCreate shows a loading
 * dialog and requests packages with argument 0 and request code 123. onSuccess closes the dialog,
 * parses the reply into vip and fills packageList through a VipTagAdapter that receives handler.
 * Handler message 123 carries an Integer index into vip.getVipTags(); it builds a PayTag from that
 * entry, starts PayActivity1 and finishes this screen.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.Vip;
import cn.pelderix.meetoftuhao.bean.VipTag;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.pay.adapter.VipTagAdapter;

import frame.http2.JsonResult;

public class NewVipRenewActivity extends BaseActivity {

    private ListView packageList;
    private VipTagAdapter packageAdapter;
    private LinearLayout backLayout;
    private Integer selectedIndex;
    private PayTag payTag;
    private VipTag vipTag;
    private Vip vip;
    /**
     * Follows the chosen VipTag's sort order, false for 0 and true otherwise, and is copied into
     * PayTag.setEnabled.
     */
    private Boolean vipFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_new_vip_renew_main);
        initViews();

        showCustomDialog("");
        RequestFactory.buildVipPackagesRequest(0).execute(this.getActivity(), 123);
    }

    private void initViews() {
        packageList = (ListView) findViewById(R.id.yh_new_vip_renew_package_lv);
        backLayout = (LinearLayout) findViewById(R.id.yh_new_vip_renew_back_ly);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSuccess(JsonResult jsonResult, int what) {
        dismissLoading();
        switch (what) {
            case 123:
                // optInt gives 0 for a missing or non-numeric code, so such a reply is parsed as a
                // success.
                if (jsonResult.getJsonObject().optInt(StringDecoder.decode("")) == 0) {
                    vip = ResponseParser.parseVip(jsonResult.getJsonObject());
                    packageAdapter = new VipTagAdapter(getActivity(), vip.getVipTags(), handler);
                    packageList.setAdapter(packageAdapter);
                    // Reuses NewVipActivity's helper so the list's height fits all of its rows.
                    NewVipActivity.setListViewHeight(packageList);
                } else {
                    String tip = jsonResult.getString(StringDecoder.decode(""));
                    showToast(tip);
                }
                break;
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 123:
                    selectedIndex = (Integer) msg.obj;
                    // A null index is ignored. A non-null one needs vip to have been set by a
                    // successful reply, and the index must fall within the tag list.
                    if (selectedIndex != null) {
                        vipTag = vip.getVipTags().get(selectedIndex);
                        payTag = new PayTag();
                        payTag.setId(vipTag.getVipId());
                        // Unlike NewVipActivity, no type or url is set, the name is forced to a
                        // string, and no autoPay flag goes into the bundle.
                        payTag.setIcon("" + vipTag.getDiscount());
                        payTag.setName("" + vipTag.getTagName());
                        payTag.setDescription(StringDecoder.decode(""));
                        if (vipTag.getSortOrder() == 0) {
                            vipFlag = false;
                        } else {
                            vipFlag = true;
                        }
                        payTag.setEnabled(vipFlag);

                        Intent intent = new Intent();
                        intent.setClass(NewVipRenewActivity.this, PayActivity1.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(StringDecoder.decode(""), payTag);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Finishing after startActivity takes this screen off the back stack, so
                        // going back from the payment screen does not return to this list.
                        finish();
                    }
                    break;
            }
        }

    };

}
