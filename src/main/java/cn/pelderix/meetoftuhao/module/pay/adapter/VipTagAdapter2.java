/*
 * Binds VipTag rows, each a membership option that may carry a bundled BindPayTagFcoin offer.
 * Every row shows a type label chosen by tag type and a discount price. When an offer is present,
 * an inner block shows its details, plus a countdown when the offer's sort order is 3. Only the
 * selected row shows a checkbox, and only when it has an offer; toggling it updates
 * checkedPosition, dims the block with a foreground drawable when unchecked, and calls
 * checkedListener. When a countdown ends, the offer is detached from its tag, checkedPosition is
 * cleared, the list refreshes, and selectionListener receives the row. setData sets the selected
 * and checked index to the same value, so the selected row's offer starts checked.
 */
package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.BindPayTagFcoin;
import cn.pelderix.meetoftuhao.bean.VipTag;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.DateUtils;
import frame.util.NetUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class VipTagAdapter2 extends BaseAdapter {
	
	private Context context;
	private int selectedPosition;
	private List<VipTag> data;
	
	private OnVipTagSelectedListener selectionListener ;
	private OnVipTagCheckedListener checkedListener;
	
	/**
	 * -1 means no offer is checked; hasCheckedPosition reports exactly this.
	 */
	private int checkedPosition = -1;
	
	public VipTagAdapter2(Context context, List<VipTag> data) {
		this.data = null == data ? new Vector<VipTag>() : data;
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
		final ViewHolder holder ;
		if (null == contentView) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(R.layout.yh_quick_pay_talk_layout_item_vip, null);
			holder.contentLayout = (FrameLayout)contentView.findViewById(R.id.yh_quick_pay_talk_item_vip_content_layout);
			holder.typeText = (TextView)contentView.findViewById(R.id.yh_quick_pay_talk_item_vip_type_tv);
			holder.describeText = (TextView)contentView.findViewById(R.id.yh_quick_pay_talk_item_vip_describe_tv);
			holder.vipPriceText = (TextView)contentView.findViewById(R.id.yh_quick_pay_talk_item_vip_price_tv);
			
			holder.recommendLayout = (RelativeLayout)contentView.findViewById(R.id.yh_quick_pay_talk_item_recommend_layout);
			holder.recommendText = (TextView)contentView.findViewById(R.id.yh_quick_pay_talk_item_recommend_tv);
			
			holder.numText = (TextView) contentView.findViewById(R.id.yh_quick_pay_talk_item_num_tv);
			holder.limitText = (TextView) contentView.findViewById(R.id.yh_quick_pay_talk_item_limit_tv);
			holder.timeLimitText = (TextView)contentView.findViewById(R.id.yh_quick_pay_talk_item_time_limit);
			holder.priceText = (TextView) contentView.findViewById(R.id.yh_quick_pay_talk_item_price_tv);
			holder.descriptionText = (TextView) contentView.findViewById(R.id.yh_quick_pay_talk_item_description_tv);
			holder.checkBox = (CheckBox) contentView.findViewById(R.id.yh_quick_pay_talk_item_cb);
			
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder)contentView.getTag();
		}
		
		final VipTag tag = data.get(position);
		switch (tag.getTagType()) {
		// Type -100 shares the label of type 1; any type other than -100, 1, 2 or 3 falls back to
		// the tag's own name.
		case -100:
		case 1:
			holder.typeText.setText(StringDecoder.decode(""));
			break;
		case 2:
			holder.typeText.setText(StringDecoder.decode(""));
			break;
		case 3:
			holder.typeText.setText(StringDecoder.decode(""));
			break;
		default:
			holder.typeText.setText(tag.getTagName());
			break;
		}
		
		// Sort order 0 hides the describe text; every other sort order shows it.
		if(tag.getSortOrder() == 0){
			holder.describeText.setVisibility(View.GONE);
		}else{
			holder.describeText.setVisibility(View.VISIBLE);
			holder.describeText.setText(StringDecoder.decode(""));
		}
		if(tag.getSortOrder() == 0 ){
			holder.describeText.setVisibility(View.GONE);
		}else{
			holder.describeText.setVisibility(View.VISIBLE);
		}
		String vipPrice = CommonUtils.formatNumber(tag.getDiscount());
		holder.vipPriceText.setText(vipPrice+StringDecoder.decode(""));
		
		// A recycled row may still run the previous item's timer; cancelling it keeps that timer
		// from changing this row or clearing the other tag's offer.
		if (null != holder.countDownTimer){
			holder.countDownTimer.cancel();
			holder.countDownTimer = null;
		}
			
		// A tag without an offer hides the whole inner block, so a recycled row shows no leftover
		// offer details.
		final BindPayTagFcoin fcoin = tag.getFcoin();
		if (null != fcoin){
			holder.contentLayout.setVisibility(View.VISIBLE);
			
			holder.numText.setText(CommonUtils.formatNumber(fcoin.getPrice())+StringDecoder.decode(""));
			if(!TextUtils.isEmpty(fcoin.getDesc())){
				holder.limitText.setText(fcoin.getDesc());
			}else{
				holder.limitText.setText("");
			}
			holder.priceText.setText(CommonUtils.formatNumber(fcoin.getDiscount())+StringDecoder.decode(""));
			// The description joins the type label (picked the same way as above), the offer's
			// formatted discount and its bind tag id, separated by decoded fragments.
			String descriptionStr = "";
			switch (tag.getTagType()) {
				case -100:
				case 1:
					descriptionStr +=StringDecoder.decode("");break;
				case 2:
					descriptionStr +=StringDecoder.decode("");break;
				case 3:
					descriptionStr +=StringDecoder.decode("");break;
				default:
					descriptionStr +=tag.getTagName();
					break;
			}
			descriptionStr+=StringDecoder.decode("");
			descriptionStr+=CommonUtils.formatNumber(fcoin.getDiscount())+StringDecoder.decode("");
			descriptionStr+=fcoin.getBindTagId()+StringDecoder.decode("");
			holder.descriptionText.setText(descriptionStr);
			
			if(fcoin.getSortOrder() == 3){
				String startTime = NetUtil.getString(StringDecoder.decode(""));
				// The offer expires one hour, 3,600,000 ms, after the stored start time.
				boolean expired = DateUtils.isExpired(startTime, 1 * 60 * 60 * 1000);
				if(expired){
					// An expired offer is dropped from the tag while the tag row stays; the
					// refresh redraws it with the inner block hidden.
					tag.setFcoin(null);
					notifyDataSetChanged();
				}else{
					holder.timeLimitText.setVisibility(View.VISIBLE);
					SimpleDateFormat sdf ;
					try {
						sdf = new SimpleDateFormat(StringDecoder.decode(""));
						Date date = sdf.parse(startTime);
						long current = System.currentTimeMillis();
						// Timer length is start plus one hour minus now; a start of 10:00 read at
						// 10:45 gives a 15-minute timer.
						long after = date.getTime() + 1 * 60 * 60 * 1000;
						holder.countDownTimer = new CountDownTimer(after-current,1000){

							@Override
							public void onTick(long future) {
								holder.timeLimitText.setText(StringDecoder.decode("")+new SimpleDateFormat(StringDecoder.decode("")).format(new Date(future)));
							}

							@Override
							public void onFinish() {
								holder.countDownTimer.cancel();
								holder.countDownTimer = null;
								tag.setFcoin(null);
								// The offer is gone, so nothing stays checked; the listener then
								// receives the row position captured when this view was bound.
								checkedPosition = -1;
								notifyDataSetChanged();
								if (null != selectionListener){
									selectionListener.onVipTagSelected(position, tag);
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
		}else{
			holder.contentLayout.setVisibility(View.GONE);
		}
		
		// Only the selected row can show the checkbox, and only while its tag still has an offer.
		if(selectedPosition == position) {
			if(tag.getFcoin() != null){
				holder.checkBox.setVisibility(View.VISIBLE);
				// The old listener is removed before setChecked, so restoring state on a recycled
				// row does not change checkedPosition or notify checkedListener.
				holder.checkBox.setOnCheckedChangeListener(null);
				// The box is checked when the selected row is also the checked one; after
				// setData(list, 2) both are 2, so it starts checked.
				if(selectedPosition == checkedPosition){
					holder.checkBox.setChecked(true);
				}else{
					holder.checkBox.setChecked(false);
				}
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checking clears the overlay on the offer block; unchecking lays
						// pay_unselect_bg over it and clears checkedPosition.
						if(isChecked){
							checkedPosition = position;
							holder.contentLayout.setForeground(null);
						}else{
							holder.contentLayout.setForeground(context.getResources().getDrawable(R.drawable.pay_unselect_bg));
							checkedPosition = -1;
						}
						
						if(checkedListener != null){
							checkedListener.onVipTagChecked(tag);
						}
						
					}
				});
				
				// setChecked ran with no listener attached, so the overlay is set here to match
				// the restored state.
				if(holder.checkBox.isChecked()){
					holder.contentLayout.setForeground(null);
				}else{
					holder.contentLayout.setForeground(context.getResources().getDrawable(R.drawable.pay_unselect_bg));
				}
				
			}else{
				holder.checkBox.setVisibility(View.GONE);
			}
			
			// The selected row uses the seckill background only when its offer has sort order 3,
			// and the red outline otherwise.
			if(tag.getFcoin() != null && tag.getFcoin().getSortOrder() == 3){
				contentView.setBackgroundResource(R.drawable.yh_color_seckill_checked_bg);
			}else{
				contentView.setBackgroundResource(R.drawable.yh_color_red_stroke_10bg);
			}
			
		} else{
			// Unselected rows hide the checkbox and clear the overlay, so a reused selected row
			// does not keep its dimmed look.
			holder.checkBox.setVisibility(View.GONE);
			holder.contentLayout.setForeground(null);
			if(tag.getFcoin() != null && tag.getFcoin().getSortOrder() == 3){
				contentView.setBackgroundResource(R.drawable.yh_color_seckill_normal_bg);
			}else{
				contentView.setBackgroundResource(R.drawable.yh_color_option_bg);
				
			}
		}
		
		return contentView;
	}
	
	public void setData(List<VipTag> data , int selectedPosition) {
		this.data = data;
		this.selectedPosition = selectedPosition;
		// The checked index follows the selection, so the selected row's offer counts as checked
		// until the user unticks it.
		checkedPosition = selectedPosition;
		super.notifyDataSetChanged();
	}
	
	/**
	 * True while any offer is checked; false after unchecking, after an offer expires, or when
	 * setData was given -1.
	 */
	public boolean hasCheckedPosition(){
		return checkedPosition != -1;
	}
	
	public void setSelectionListener(OnVipTagSelectedListener listener){
		this.selectionListener = listener;
	}
	
	public void setCheckedListener(OnVipTagCheckedListener l){
		this.checkedListener = l;
	}
	
	private class ViewHolder {
		private FrameLayout contentLayout ;
		private TextView typeText ;
		private TextView describeText ;
		private TextView vipPriceText ;
		
		private RelativeLayout recommendLayout ;
		private TextView recommendText ;
		
		private TextView numText;
		private TextView limitText;
		private TextView timeLimitText;
		private TextView priceText;
		private TextView descriptionText;
		private CheckBox checkBox;
		private CountDownTimer countDownTimer;
	}

	public interface OnVipTagSelectedListener {
		void onVipTagSelected(int pos,VipTag tag);
	}
	
	public interface OnVipTagCheckedListener {
		void onVipTagChecked(VipTag vipTag);
	}
	
}
