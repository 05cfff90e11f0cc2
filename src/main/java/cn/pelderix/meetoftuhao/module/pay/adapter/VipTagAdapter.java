package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.VipTag;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import frame.view.PressButton;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class VipTagAdapter extends BaseAdapter {

	private Context context;
	private List<VipTag> vipTags;
	private Handler handler;

	public VipTagAdapter(Context context, List<VipTag> vipTags, Handler handler) {
		this.handler = handler;
		this.context = context;
		this.vipTags = vipTags;
	}

	@Override
	public int getCount() {
		return vipTags.size();
	}

	@Override
	public Object getItem(int position) {
		return vipTags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VipTagHolder holder = null;
		if (convertView == null) {
			holder = new VipTagHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.yh_pay_new_vip_tag_item, null);
			holder.univalentTv = (TextView) convertView.findViewById(R.id.yh_pay_new_vip_tag_item_univalent_tv);
			holder.buyBtn = (PressButton) convertView.findViewById(R.id.yh_pay_new_vip_tag_item_buy_btn);
			holder.vipTypeDescTv = (TextView) convertView.findViewById(R.id.yh_pay_new_vip_tag_item_vip_type_desc);
			holder.vipDescTv = (TextView) convertView.findViewById(R.id.yh_pay_new_vip_tag_item_vip_desc);
			holder.labelTv = (TextView) convertView.findViewById(R.id.yh_pay_new_vip_tag_item_label_tv);
			holder.buyTv = (TextView) convertView.findViewById(R.id.yh_pay_new_vip_tag_item_buy_tv);
			convertView.setTag(holder);
		} else {
			holder = (VipTagHolder) convertView.getTag();
		}
		VipTag tag = this.vipTags.get(position);
		holder.vipTypeDescTv.setText(tag.getTagName());
		holder.vipDescTv.setText(tag.getSubtitle());
		holder.univalentTv.setText(tag.getIconUrl());
		DecimalFormat df = new DecimalFormat(StringDecoder.decode(""));
		String amount = df.format(tag.getDiscount());
		holder.buyBtn.setText(StringDecoder.decode("") + amount);
		if (tag.getSortOrder() != 0) {
			holder.labelTv.setVisibility(View.VISIBLE);
			holder.buyTv.setVisibility(View.VISIBLE);
			holder.buyTv.setText(StringDecoder.decode(""));
			if (tag.getTagType() == 1) {
				holder.labelTv.setVisibility(View.VISIBLE);
				holder.labelTv.setText(StringDecoder.decode(""));
				holder.vipDescTv.setText(CommonUtils.getFormattedString(context, new String[] { getRemainingNum() }, R.string.buy_vip_random_num));
			} else if (tag.getTagType() == 3) {
				holder.labelTv.setText(StringDecoder.decode(""));
			} else {
				holder.labelTv.setVisibility(View.GONE);
			}
		} else {
			holder.labelTv.setVisibility(View.GONE);
			holder.buyTv.setVisibility(View.GONE);
		} // 购买事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(123, Integer.valueOf(position)).sendToTarget();
			}
		});
		holder.buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(123, Integer.valueOf(position)).sendToTarget();
			}
		});

		return convertView;
	}

	private String getRemainingNum() {
		Calendar calendar = Calendar.getInstance();
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		long result = Math.round(50.0 * (24 - currentHour) / 24);
		if (result < 5) {
			result = 5;
		}
		return result + "";
	}

	class VipTagHolder {
		private TextView univalentTv;
		private PressButton buyBtn;
		private TextView vipTypeDescTv, vipDescTv;
		private TextView labelTv, buyTv;
	}

}
