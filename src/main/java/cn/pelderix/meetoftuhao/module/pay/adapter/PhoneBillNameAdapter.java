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
import cn.pelderix.meetoftuhao.bean.PhoneBillName;

import java.util.List;

public class PhoneBillNameAdapter extends BaseAdapter {
	
	private Context context;
	private List<PhoneBillName> phoneBillNames;
	private Handler handler;
	
	public PhoneBillNameAdapter(Context context, List<PhoneBillName> phoneBillNames, Handler handler) {
		this.handler = handler;
		this.context = context;
		this.phoneBillNames = phoneBillNames;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhoneBillHolder holder = null;
		if(convertView == null) {
			holder = new PhoneBillHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.yh_pay_new_vip_bill_name_item, null);
			holder.nameTv = (TextView)convertView.findViewById(R.id.yh_pay_new_vip_bill_name_item_name_tx);
			holder.contentTv = (TextView)convertView.findViewById(R.id.yh_pay_new_vip_bill_name_item_content_tx);
			convertView.setTag(holder);
		}else{
			holder = (PhoneBillHolder) convertView.getTag();
		}
		position = position % this.phoneBillNames.size();
		PhoneBillName phone = this.phoneBillNames.get(position);
		holder.nameTv.setText(StringDecoder.decode("") + phone.getName() + StringDecoder.decode(""));
		holder.contentTv.setText(phone.getDesc());
		return convertView;
	}
	
	class PhoneBillHolder {
		private TextView nameTv, contentTv;
	}
}
