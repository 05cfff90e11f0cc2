/*
 * Binds User records to hall list rows. Each row shows a cover image, a name text and a gender
 * badge with the user's level. Optional temperament and constellation badges follow, the latter
 * computed from a date string by getConstellation. Avatar taps are not handled here but forwarded
 * as messages to the Handler passed in.
 */
package cn.pelderix.meetoftuhao.module.hall.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.view.irecycler.BaseRecyclerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 大厅用户适配器
 */
public class HallUserAdapter extends BaseRecyclerAdapter<User> {

	private Context context;

	private Handler handler;


	public HallUserAdapter(Context context, List<User> dataList, Handler handler) {
		super(dataList);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Holders of any other type are left unbound.
		if (holder instanceof UserViewHolder) {
			UserViewHolder userViewHolder = (UserViewHolder) holder;
			User user = getItem(position);
			// The cover image URL goes through CommonUtils.ensurePrefix before being parsed into a
			// Uri; the name text shows the getHeadImg value.
			userViewHolder.avatar.setImageURI(Uri.parse(CommonUtils.ensurePrefix(user.getCoverImg())));
			userViewHolder.nameText.setText(user.getHeadImg());
			// A new listener is set on each bind; it posts a message with what 114 and the
			// position captured at bind time as obj.
			userViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handler.obtainMessage(114, position).sendToTarget();
				}
			});
			// Each branch sets every view it touches, because rows are recycled and would
			// otherwise keep another user's badges. Gender 0 selects the woman badge, any other
			// value the man badge, and either shows getLevel.
			if (user.getGender() == 0){
				userViewHolder.womanLayout.setVisibility(View.VISIBLE);
				userViewHolder.manLayout.setVisibility(View.GONE);
				userViewHolder.womanAgeText.setText(""+user.getLevel());
			}else{
				userViewHolder.womanLayout.setVisibility(View.GONE);
				userViewHolder.manLayout.setVisibility(View.VISIBLE);
				userViewHolder.manAgeText.setText(""+user.getLevel());

			}

			// Null or 0 hides the badge; any other value indexes MyApplication.temperamentNames
			// directly, so 3 shows temperamentNames[3] and the value must lie within that array.
			if (user.getChildCount() != null && user.getChildCount() != 0){
				userViewHolder.temperamentLayout.setVisibility(View.VISIBLE);
				userViewHolder.temperamentLayout.setBackgroundResource(R.drawable.yh_user_homepage_temperament_5bg);
				userViewHolder.temperamentText.setText(MyApplication.temperamentNames[user.getChildCount()]);
			}else{
				userViewHolder.temperamentLayout.setVisibility(View.GONE);
				userViewHolder.temperamentText.setText("");
			}

			// A non-empty motto is treated as a date string; if it fails to parse, the badge stays
			// visible with empty text.
			if (!TextUtils.isEmpty(user.getMotto())){
				userViewHolder.constellationLayout.setVisibility(View.VISIBLE);
				userViewHolder.constellationLayout.setBackgroundResource(R.drawable.yh_user_homepage_constellation_5bg);
				userViewHolder.constellationText.setText(getConstellation(user.getMotto()));
			}else{
				userViewHolder.constellationLayout.setVisibility(View.GONE);
				userViewHolder.constellationText.setText("");
			}

		}
	}

	class UserViewHolder extends RecyclerView.ViewHolder {


		private SimpleDraweeView avatar;
		private TextView nameText;

		private LinearLayout womanLayout;
		private TextView womanAgeText;

		private LinearLayout manLayout;
		private TextView manAgeText;

		private RelativeLayout temperamentLayout;
		private TextView temperamentText;

		private RelativeLayout constellationLayout;
		private TextView constellationText;

		public UserViewHolder(View itemView) {
			super(itemView);

			avatar = (SimpleDraweeView) itemView.findViewById(R.id.yh_hall_frag_item_head_iv);
			nameText = (TextView) itemView.findViewById(R.id.yh_hall_frag_item_user_name);

			womanAgeText = (TextView) itemView.findViewById(R.id.yh_hall_frag_item_user_woman_age_tv);
			womanLayout = (LinearLayout) itemView.findViewById(R.id.yh_hall_frag_item_user_woman_ly);

			manAgeText = (TextView) itemView.findViewById(R.id.yh_hall_frag_item_user_man_age_tv);
			manLayout = (LinearLayout) itemView.findViewById(R.id.yh_hall_frag_item_user_man_ly);

			temperamentText = (TextView) itemView.findViewById(R.id.yh_hall_frag_item_user_temperament_tv);
			temperamentLayout = (RelativeLayout) itemView.findViewById(R.id.yh_hall_frag_item_user_temperament_rl);

			constellationText = (TextView) itemView.findViewById(R.id.yh_hall_frag_item_user_constellation_tv);
			constellationLayout = (RelativeLayout) itemView.findViewById(R.id.yh_hall_frag_item_user_constellation_rl);
		}
	}


	/**
	 * 星座所在月份期初日期
	 */
	private static final int[] constellationStartDays = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/**
	 * 星座名称
	 */
	private static final String[] constellationNames = { StringDecoder.decode(""),
			StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
			StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
			StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("") };


	/**
	 * Maps a date to a name through the two tables above. constellationStartDays holds, for each
	 * month, the day from which the later of that month's two names applies, so constellationNames
	 * needs one more entry than there are months. Formatters are created on each call, and only
	 * ParseException is caught, which returns the empty string.
	 */
	public static String getConstellation(String date) {
		String constellation ="";
		SimpleDateFormat month = new SimpleDateFormat(StringDecoder.decode(""));
		SimpleDateFormat day  = new SimpleDateFormat(StringDecoder.decode(""));
		SimpleDateFormat sdf  = new SimpleDateFormat(StringDecoder.decode(""));
		try {
			Date date1 = sdf.parse(date);
			// The code indexes with m - 1, so m must be 1 to 12.
			int m = Integer.valueOf(month.format(date1));
			int d = Integer.valueOf(day.format(date1));
			// Example: March 10 gives m 3; 10 is below constellationStartDays[2], which is 21, so
			// the result is constellationNames[2]. March 25 gives constellationNames[3], and
			// December 25 reaches constellationNames[12], the thirteenth entry.
			if (d < constellationStartDays[m - 1]) {
				constellation = constellationNames[m - 1];
			} else {
				constellation = constellationNames[m];
			}
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return constellation;
	}


	/**
	 * viewType is ignored, so every row uses the same layout; it is inflated against the parent
	 * for layout params but not attached, since RecyclerView attaches it itself.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.yh_hall_frag_item, parent, false);
		return new UserViewHolder(view);
	}
}
