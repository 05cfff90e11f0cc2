/*
 * Binds a list of PayTagFcoin offers to recycled list rows, showing count, description and
 * discounted price, and outlining the row at selectedPosition. Offers whose sort order is 3 get a
 * per-row countdown that ends one hour after a start time read through NetUtil. When that
 * countdown finishes, the offer is removed from the shared list, and the selected index moves down
 * one if the removed item sat before it. The list is then refreshed and the expire listener is
 * given the item's old index. setData replaces the list and the selected index together, so the
 * index refers to the new list.
 */
package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.PayTagFcoin;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.DateUtils;
import frame.util.NetUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * 抢鹏币标签适配器
 */

public class PayTagAdapter extends BaseAdapter{
	
	private Context context;
	private List<PayTagFcoin> data ;
	private int selectedPosition;
	private OnTagExpireListener expireListener;
	
	public PayTagAdapter(Context context, List<PayTagFcoin> data) {
		// A null list becomes an empty Vector, so getCount and getItem never dereference null.
		this.data = null == data ? new Vector<PayTagFcoin>() : data;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		final ViewHolder holder;
		if (null == contentView) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(R.layout.yh_quick_pay_talk_layout_item, null);
			holder.numText = (TextView) contentView.findViewById(R.id.yh_quick_pay_talk_item_num_tv);
			holder.limitText = (TextView) contentView.findViewById(R.id.yh_quick_pay_talk_item_limit_tv);
			holder.priceText = (TextView) contentView.findViewById(R.id.yh_quick_pay_talk_item_price_tv);
			holder.timeLimitText = (TextView)contentView.findViewById(R.id.yh_quick_pay_talk_item_time_limit);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder)contentView.getTag();
		}
		final PayTagFcoin fcoin = data.get(position);
		holder.numText.setText(CommonUtils.formatNumber(fcoin.getPrice())+StringDecoder.decode(""));
		if(!TextUtils.isEmpty(fcoin.getDesc())){
			holder.limitText.setText(fcoin.getDesc());
		}else{
			holder.limitText.setText("");
		}
		holder.priceText.setText(CommonUtils.formatNumber(fcoin.getDiscount())+StringDecoder.decode(""));
		
		// The background is one of four: selected or not, crossed with sort order 0 or any other
		// sort order.
		if(selectedPosition == position) {
			if(fcoin.getSortOrder() == 0){
				contentView.setBackgroundResource(R.drawable.yh_color_red_stroke_10bg);
			}else{
				contentView.setBackgroundResource(R.drawable.yh_color_seckill_checked_bg);
				
			}
		} else{
			if(fcoin.getSortOrder() == 0){
				contentView.setBackgroundResource(R.drawable.yh_color_option_bg);
			}else{
				contentView.setBackgroundResource(R.drawable.yh_color_seckill_normal_bg);
			}
		}
		
		
		// A recycled row can still hold the timer of the item it showed before; cancelling it
		// stops that timer from writing into this row or removing the other item.
		if (null != holder.countDownTimer){
			holder.countDownTimer.cancel();
			holder.countDownTimer = null;
		}
		
		
		if(fcoin.getSortOrder() == 3 ){
			String startTime = NetUtil.getString(StringDecoder.decode(""));
			// The window is one hour, 3,600,000 ms, counted from the stored start time.
			boolean expired = DateUtils.isExpired(startTime, 1 * 60 * 60 * 1000);
			if(expired){
				data.remove(fcoin);
				notifyDataSetChanged();
			}else{
				holder.timeLimitText.setVisibility(View.VISIBLE);
				SimpleDateFormat sdf ;
				try {
					sdf = new SimpleDateFormat(StringDecoder.decode(""));
					Date date = sdf.parse(startTime);
					long current = System.currentTimeMillis();
					// Timer length is start plus one hour minus now; a start of 10:00 read at
					// 10:20 gives a 40-minute timer ticking each second.
					long after = date.getTime() + 1 * 60 * 60 * 1000;
					holder.countDownTimer = new CountDownTimer(after-current,1000){

						@Override
						public void onTick(long time) {
							holder.timeLimitText.setText(StringDecoder.decode("")+new SimpleDateFormat(StringDecoder.decode("")).format(new Date(time)));
						}

						@Override
						public void onFinish() {
							
							holder.countDownTimer.cancel();
							holder.countDownTimer = null;
							// The index is read before removal so the shift and the listener use
							// the item's old place; with selection 4 and the expired item at 2,
							// selection becomes 3 and still points at the same offer.
							int index = data.indexOf(fcoin);
							data.remove(fcoin);
							if (index >= 0 && index < selectedPosition) {
								selectedPosition--;
							}
							notifyDataSetChanged();
							if (null != expireListener){
								expireListener.onTagExpired(index , fcoin);
							}
						}
					};
					holder.countDownTimer.start();
				} catch (ParseException e) {
					e.printStackTrace();
					holder.timeLimitText.setVisibility(View.GONE);
				}
			}
		}else{
			holder.timeLimitText.setVisibility(View.GONE);
		}
		return contentView;
	}
	
	/**
	 * selectedPosition is taken as an index into the new list; the refresh redraws every row
	 * against it.
	 */
	public void setData(List<PayTagFcoin> data , int selectedPosition) {
		this.data = data;
		this.selectedPosition = selectedPosition;
		super.notifyDataSetChanged();
	}
	
	public void setExpireListener(OnTagExpireListener l){
		this.expireListener = l;
	}
	
	private class ViewHolder {
		public TextView numText;
		public TextView limitText;
		public TextView priceText;
		public TextView timeLimitText;
		private CountDownTimer countDownTimer;
	}

	public interface OnTagExpireListener {
		void onTagExpired(int position , PayTagFcoin tag);
	}
	
}
