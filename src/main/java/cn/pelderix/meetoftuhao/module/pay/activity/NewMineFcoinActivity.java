/*
 * Shows the coin balance and a list of coin packages fetched from the server; picking a package
 * turns it into a PayTag and opens PayActivity1 with it. The package list arrives in onSuccess,
 * which both stores it in fcoinTags and installs the adapter, so the list has nothing to click
 * before then. The balance is read from MyApplication.currentUser on every resume, not from the
 * response.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.PayTagFcoin;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.view.TopBarView;
import cn.pelderix.meetoftuhao.module.pay.adapter.PayTagAdapter;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;

import java.util.List;

import org.json.JSONObject;

/**
 * My coins: the current balance and the coin packages; a chosen package is paid in PayActivity1.
 */
public class NewMineFcoinActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView balanceText;
    private ListView packageList;
    private List<PayTagFcoin> fcoinTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mine_fcoin);
        TopBarView topBar = new TopBarView(getActivity(), findViewById(R.id.yh_top));
        topBar.setup(Integer.valueOf(R.drawable.x_yh_top_back), getString(R.string.lbl_coins));
        balanceText = (TextView) findViewById(R.id.mine_fcoin_balance_tv);
        packageList = (ListView) findViewById(R.id.mine_fcoin_package_lv);
        packageList.setOnItemClickListener(this);
        showCustomDialog(null);
        RequestFactory.buildFcoinPackagesRequest().execute(getActivity(), 109);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MyApplication.currentUser != null) {
            // Re-read each time the screen comes back, for instance from PayActivity1, so a change
            // made there shows up. Nothing is written while no user is signed in.
            balanceText.setText(CommonUtils.formatNumber(MyApplication.currentUser.getLongitude().doubleValue()));
        }
    }

    @Override
    public void onSuccess(JsonResult result, int requestCode) {
        dismissLoading();
        JSONObject json = result.getJsonObject();
        // Status 0 means the response holds the packages. Any other value shows the server's
        // message and leaves the list without an adapter.
        if (json.optInt(StringDecoder.decode("")) == 0) {
            fcoinTags = ResponseParser.parsePayTagFcoins(json);
            packageList.setAdapter(new PayTagAdapter(this, fcoinTags));
        } else {
            showToast(result.getString(StringDecoder.decode("")));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match fcoinTags because the adapter was built from that same list.
        PayTagFcoin fcoin = fcoinTags.get(position);
        PayTag payTag = new PayTag();
        payTag.setId(fcoin.getId());
        payTag.setIcon("" + fcoin.getDiscount());
        payTag.setName(fcoin.getName());
        payTag.setDescription(StringDecoder.decode(""));
        // The PayTag travels to PayActivity1 as an intent extra, with only the fields set here
        // filled in.
        openPageWithExtra(PayActivity1.class, StringDecoder.decode(""), payTag);
    }
}
