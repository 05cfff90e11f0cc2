package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.BankCard;
import cn.pelderix.meetoftuhao.bean.RechangeCard;
import cn.pelderix.meetoftuhao.module.pay.model.PayChannelItem;
import cn.pelderix.meetoftuhao.module.pay.view.AnimatedExpandableListView;

import java.util.List;

public class PayChannelAdapter extends AnimatedExpandableListView.AnimatedExpandableAdapter {
	
	private Context context;
	private List<PayChannelItem> groups;
	private Handler handler;
	
	private final int groupTypeDirect = 0;
	private final int groupTypeExpandable = 1;
	private final int groupTypeOther = 2;
	
	private final int childTypeBankCard = 0;
	private final int childTypeRechargeCard = 1;
	private final int childTypeOther = 2;
	
	private boolean selectMode = false;
	
	public PayChannelAdapter(Context context, List<PayChannelItem> groups, Handler handler) {
		this.context = context;
		this.groups = groups;
		this.handler = handler;
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		return this.groups.get(groupPosition).children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.groups.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupHeaderHolder holder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.view_header, null);
			holder = new GroupHeaderHolder();
			holder.payTypeImg = (ImageView)convertView.findViewById(R.id.header_pay_type_img);
			holder.payTypeTx = (TextView)convertView.findViewById(R.id.header_pay_type_tx);
			holder.tipsTv = (TextView)convertView.findViewById(R.id.header_pay_type_tips_tv);
			holder.arrowImg = (ImageView)convertView.findViewById(R.id.header_pay_type_arrow_img);
			convertView.setTag(holder);
		}else{
			holder = (GroupHeaderHolder) convertView.getTag();
		}
		PayChannelItem group = (PayChannelItem)getGroup(groupPosition);
		holder.payTypeTx.setText(group.title);
		holder.payTypeImg.setBackgroundResource(group.iconRes);
		if(!TextUtils.isEmpty(group.tips)){
			holder.tipsTv.setVisibility(View.VISIBLE);
			holder.tipsTv.setText(group.tips);
		}else{
			holder.tipsTv.setVisibility(View.GONE);
		}
		if(getGroupType(groupPosition) == groupTypeExpandable){
			if(isExpanded && holder.arrowImg.getTag() == null){
				holder.arrowImg.setTag(new Object());
				startArrowAnimation(holder.arrowImg, R.anim.arrow_show);
			} else if(!isExpanded && holder.arrowImg.getTag() != null){
				holder.arrowImg.setTag(null);
				startArrowAnimation(holder.arrowImg, R.anim.arrow_hide);
			}
		}
		return convertView;
	}
	
	private void startArrowAnimation(ImageView img, int animRsc) {
		Animation anim = AnimationUtils.loadAnimation(this.context, animRsc);
		anim.setFillAfter(true);
		img.startAnimation(anim);
	}
	
	@Override
	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		BankCardFormHolder bankHolder = null;
		RechargeCardFormHolder rechargeHolder = null;
		
		int type = getRealChildType(groupPosition, childPosition);
		if(convertView == null) {
			switch (type) {
			case childTypeBankCard:
				convertView = LayoutInflater.from(this.context).inflate(R.layout.view_content_bank_card, null);
				bankHolder = new BankCardFormHolder();
				bankHolder.commitBtn = (Button)convertView.findViewById(R.id.content_bank_card_data_commit_btn);
				bankHolder.cardNumEt = (EditText)convertView.findViewById(R.id.content_bank_card_num_et);
				bankHolder.mobileEt = (EditText)convertView.findViewById(R.id.content_bank_card_mobile_et);
				bankHolder.idEt = (EditText)convertView.findViewById(R.id.content_bank_card_id_et);
				bankHolder.nameEt = (EditText)convertView.findViewById(R.id.content_bank_card_name_et);
				convertView.setTag(bankHolder);
				break;
			case childTypeRechargeCard:
				convertView = LayoutInflater.from(this.context).inflate(R.layout.view_content_rechange_card, null);
				rechargeHolder = new RechargeCardFormHolder();
				rechargeHolder.commitBtn = (Button)convertView.findViewById(R.id.content_rechange_card_data_commit_btn);
				rechargeHolder.cardNumEt = (EditText)convertView.findViewById(R.id.content_rechange_card_num_et);
				rechargeHolder.passwordEt = (EditText)convertView.findViewById(R.id.content_rechange_card_password_et);
				convertView.setTag(rechargeHolder);
				break;
			}
		}else{
			switch (type) {
			case childTypeBankCard:
				bankHolder = (BankCardFormHolder) convertView.getTag();
				break;
			case childTypeRechargeCard:
				rechargeHolder = (RechargeCardFormHolder) convertView.getTag();
				break;
			}
		}
		
		switch (type) {
		case childTypeBankCard:
			final BankCardFormHolder bankForm = bankHolder;
			bankHolder.commitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String card = bankForm.cardNumEt.getText().toString();
					String id = bankForm.idEt.getText().toString();
					String name = bankForm.nameEt.getText().toString();
					String mobile = bankForm.mobileEt.getText().toString();
					if(validateBankCard(card, id, name, mobile)){
						BankCard bankCard = new BankCard(card, id, name, mobile);
						handler.obtainMessage(114, bankCard).sendToTarget();
					}
				}
			});
			break;
		case childTypeRechargeCard:
			final RechargeCardFormHolder rechargeForm = rechargeHolder;
			rechargeHolder.commitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String card = rechargeForm.cardNumEt.getText().toString();
					String password = rechargeForm.passwordEt.getText().toString();
					if(validateRechargeCard(card, password)){
						RechangeCard rechangeCard = new RechangeCard(card, password);
						handler.obtainMessage(115, rechangeCard).sendToTarget();
					}
				}
			});
			break;
		}
		return convertView;
	}
	
	// Types 1 and 2 map to view types 0 and 1; any other type is returned unchanged
	@Override
	public int getGroupType(int groupPosition) {
		int type = this.groups.get(groupPosition).type;
		if(type == 1) {
			return groupTypeDirect;
		}else if(type == 2) {
			return groupTypeExpandable;
		}

		return type;
	}

	@Override
	public int getRealChildType(int groupPosition, int childPosition) {
		int type = this.groups.get(groupPosition).children.get(childPosition).type;

		if(type == 1) {
			return childTypeBankCard;
		}else if(type == 2) {
			return childTypeRechargeCard;
		}

		return type;
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public int getRealChildTypeCount() {
		return 2;
	}
	
	class GroupHeaderHolder {
		ImageView payTypeImg;
		TextView payTypeTx, tipsTv;
		ImageView arrowImg;
	}
	
	class BankCardFormHolder {
		EditText cardNumEt;
		EditText mobileEt;
		EditText idEt;
		EditText nameEt;
		Button commitBtn;
	}
	
	class RechargeCardFormHolder {
		EditText cardNumEt;
		EditText passwordEt;
		Button commitBtn;
	}
	
	protected boolean validateRechargeCard(String card, String password){
		String msg = null;
		if(TextUtils.isEmpty(card)){
			msg = StringDecoder.decode("");
		}else if(!card.matches(StringDecoder.decode(""))){
			msg = StringDecoder.decode("");
		}else if(TextUtils.isEmpty(password)){
			msg = StringDecoder.decode("");
		}else if(!password.matches(StringDecoder.decode(""))){
			msg = StringDecoder.decode("");
		}
		if(!TextUtils.isEmpty(msg)){
			handler.obtainMessage(444, msg).sendToTarget();
			return false;
		}
		return true;
	}
	
	protected boolean validateBankCard(String card, String id, String name, String mobile){
		String msg = null;
		if(TextUtils.isEmpty(card)){
			msg = StringDecoder.decode("");
		}else if(!card.matches(StringDecoder.decode(""))){
			msg = StringDecoder.decode("");
		}else if(TextUtils.isEmpty(mobile)){
			msg = StringDecoder.decode("");
		}else if(!mobile.matches(StringDecoder.decode(""))){
			msg = StringDecoder.decode("");
		}else if(TextUtils.isEmpty(id)){
			msg = StringDecoder.decode("");
		}else if(!id.matches(StringDecoder.decode(""))){
			msg = StringDecoder.decode("");
		}else if(TextUtils.isEmpty(name)){
			msg = StringDecoder.decode("");
		}
		if(!TextUtils.isEmpty(msg)){
			handler.obtainMessage(444, msg).sendToTarget();
			return false;
		}
		return true;
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	
}
