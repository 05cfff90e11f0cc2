/*
 * ListView with a pull-down refresh header and a load-more footer. The header stays hidden above
 * the list because its top padding is minus its own measured height. onTouchEvent divides drag
 * distance by RATIO, turns the result into padding and moves headState through 3 (hidden), 1
 * (pull), 0 (release) and 2 (refreshing), calling RefreshListener.onRefresh on release in state 0.
 * The view is its own scroll listener: onScroll tracks whether the last row is visible, and
 * onScrollStateChanged starts a load, or shows a tap prompt, when scrolling stops there. Callers
 * must call onRefreshComplete and onLoadMoreComplete to return header and footer to idle.
 */
package frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

import frame.util.Logger;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener{  
	
	/**
	 * 2 is both the header's refreshing state and the footer's manual-load state, where the footer
	 * waits for a tap.
	 */
	private static final int REFRESHING = 2;
	
	/**
	 * e.g. a 90 px finger drag moves the header by 30 px.
	 */
	private final static int RATIO = 3;	//实际的padding的距离与界面上偏移距离的比例
	private LayoutInflater inflater;
	private LinearLayout headerLayout;//下来刷新头部
	
	/*head*/
	private int headHeight,headWidth;//refresh_header的高度，宽度
	/**
	 * Drag distance is measured from this Y, taken when the list was first seen at its top during
	 * the gesture.
	 */
	private int startY;	//第一个出现的位置
	private int firstVisibleItem;//这个是ListView这个界面中第一个可见的item
	/**
	 * Set when a gesture starts or passes while item 0 is the first visible row; cleared on
	 * ACTION_UP.
	 */
	private boolean touchedAtTop;//判断item是不是滚动到头了
	private boolean readyToRefresh;//判断下拉距离是否够刷新
	private int headState;		//头部状态 0-松开刷新，1-下拉刷新，2-正在刷新，3-完成下拉
	private ImageView arrowImage;//箭头
	private ProgressBar headProgress;//转动的那个圈
	private TextView headTips;//相关提示文字
	private RotateAnimation rotateUp;//向上转的动画
	private RotateAnimation rotateDown;//向下转的动画

	//是否判断滚动到底部属性
	private boolean scrollable;	//可以滚动
	/**
	 * Both values have 2 subtracted in onScroll, so they are equal exactly when the last row is on
	 * screen.
	 */
	private int lastVisibleItem;//最后可见Item
	private int lastItemIndex;//最后一个Item的位置
	
	/*footer*/
	private static final int DOING_END_REFRESH = 1;
	/**
	 * 1 while a load runs, 2 in manual mode, 3 idle in auto mode.
	 */
	private int footerState;
	private LoadListener loadListener;
	private View footerView;
	private ProgressBar footProgress;//转动的那个圈
	private TextView footTips;//相关提示文字
	//是否可以加载更多数据
	private boolean canLoadMore=false;
	//是否有数据
	private boolean hasData=false;
	//是否有下拉刷新功能
	private boolean canRefresh=false ;
	//滚动自动加载更多数据
	private boolean autoLoadMore=true;
	//刷新后，移动至第一元素位置
	private boolean moveToFirstItemAfterRefresh=false;
	
	//刷新监听
	private RefreshListener refreshListener;
	
	public static interface RefreshListener {
		void onRefresh();
	}
	
	public static interface LoadListener {
		void onLoadMore();
	}

	public RefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setData(boolean hasData){
		this.hasData=hasData;
	}
	/**
	 * The footer is built only when none is attached, so repeated calls add no second one, and
	 * re-enabling after removal attaches a fresh one.
	 */
	public void setCanLoadMore(boolean canLoadMore){
		this.canLoadMore=canLoadMore;
		if(this.canLoadMore){
			if(this.getFooterViewsCount()==0){
				this.initFooter();
			}
		}
	}
	/**
	 * Only gates touch handling; the header is always attached.
	 */
	public void setCanRefresh(boolean canRefresh){
		this.canRefresh=canRefresh;
	}
	public void setAutoLoadMore(boolean autoLoadMore){
		this.autoLoadMore=autoLoadMore;
	}
	public void setMoveToFirstItemAfterRefresh(boolean moveToFirstItemAfterRefresh){
		this.moveToFirstItemAfterRefresh=moveToFirstItemAfterRefresh;
	}

	
	/*初始化视图*/
	private void initView(Context context){
		inflater = LayoutInflater.from(context);
		this.initHeader();
		// The view listens to its own scroll events, so outside code should use
		// setOnMyScrollListener, setOnMyScroll or setOnMyScrollStateChanged; another
		// setOnScrollListener call would replace this one and stop bottom detection.
		this.setOnScrollListener(this);
		//初始化箭头动画
		this.initAnimation(0);
	}

	/*初始化头部*/
	private void initHeader() {
		headerLayout = (LinearLayout) inflater.inflate(R.layout.listhead, null);
		arrowImage = (ImageView) headerLayout.findViewById(R.id.head_arrowImageView);
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);
		headProgress = (ProgressBar) headerLayout.findViewById(R.id.head_progressBar);
		headTips = (TextView) headerLayout.findViewById(R.id.head_tipsTextView);
		
		//测量下headLayout宽和高
		this.measureView(headerLayout);
		headHeight = headerLayout.getMeasuredHeight();
		headWidth = headerLayout.getMeasuredWidth();
		//设置下，保证刷新完成后，先会滚动隐藏
		headerLayout.setPadding(0, -1 * headHeight, 0, 0);
		headerLayout.invalidate();
		
		Logger.debug("size", "width:" +headWidth + " height:" +headHeight);
		
		this.addHeaderView(headerLayout, null, false);
		// 3 is the hidden resting state.
		headState=3;
	}
	
	private void initFooter(){
		   
        footerView = inflater.inflate(R.layout.listfooter_more, null);  
        footerView.setVisibility(View.VISIBLE);
        footProgress = (ProgressBar) footerView
            .findViewById(R.id.pull_to_refresh_progress);  
        footTips = (TextView) footerView  
            .findViewById(R.id.tv_load_more);  
    
        if(hasData){
        	footTips.setText(R.string.p2refresh_end_click_load_more);
        }else{
        	footTips.setText(R.string.p2refresh_end_is_load_more);
        }
        
        footerView.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                if(canLoadMore){
                	if(canRefresh){
						// With refresh on, a tap starts no load while the header refreshes; a tap
						// during a running load is ignored too.
						if(footerState!=DOING_END_REFRESH && headState!= REFRESHING ){
							footerState=DOING_END_REFRESH;
							RefreshListView.this.onLoadMore();
						}
					}else{
						if(footerState!=DOING_END_REFRESH ){
							footerState=DOING_END_REFRESH;
							RefreshListView.this.onLoadMore();
						}
					}
        		}
            }
        });
        this.addFooterView(footerView);
	
  		// Auto mode idles at 3; manual mode starts at 2, waiting for a tap.
  		if (autoLoadMore) {
  			footerState=3;
		}else{
			footerState=REFRESHING;
		}    
	}
	
	/*初始化动画*/
	private void initAnimation(int duration) {
		// initView passes 0, so 250 ms is what is used.
		if (duration <=0) {
			duration=250;// 默认250ms完成动画
		}

		LinearInterpolator interpolator = new LinearInterpolator();// 使动画呈现线性变换
		// toSelf取自身尺寸的百分比
		rotateUp = new RotateAnimation(0, -180,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(interpolator);
		rotateUp.setDuration(duration);
		rotateUp.setFillAfter(true);// 动画结束后保留状态

		rotateDown = new RotateAnimation(-180, 0,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(interpolator);
		rotateDown.setDuration(duration);
		rotateDown.setFillAfter(true);// 动画结束后保留状态
	}
	
	
	/*测量下headLayout宽和高*/
	private void measureView(View view){
		// Without LayoutParams the header is measured as full width, wrap content; a positive
		// fixed height is measured exactly, any other height unbounded so the header takes its
		// natural size.
		ViewGroup.LayoutParams p=view.getLayoutParams();
		if(p==null){
			p=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int width=ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height=p.height;
		int childHeightSpec;	
		if(height>0){
			childHeightSpec=MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}else{
			childHeightSpec=MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, childHeightSpec);
	}

	/*判断滑到底部*/
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
		// Outside listeners get each scroll event before this view updates its own fields.
		if(externalScrollListener!=null){
			externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if(scrollListener!=null){
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		this.firstVisibleItem = firstVisibleItem;//通过onScroll的参数得到第一个可见的item
		// e.g. first 5, 8 visible, 13 total gives 11 and 11, so the bottom counts as reached.
		this.lastVisibleItem=this.firstVisibleItem+visibleItemCount-2;
		this.lastItemIndex =totalItemCount-2;
		if(totalItemCount>visibleItemCount){
			this.scrollable=true;
		}else{
			this.scrollable=false;
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollStateListener!=null){
			scrollStateListener.onScrollStateChanged(view, scrollState);
		}
		if(canLoadMore){
			// Acts only once scrolling is idle at the bottom and no load is already running.
			if( (lastVisibleItem==lastItemIndex) //满足这两个条件说明滑到底部了
					&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE) 
					&& footerState!=DOING_END_REFRESH){
				if(autoLoadMore){
					if(canRefresh){
						// While the header refreshes this stop is dropped; a later stop at the
						// bottom tries again.
						if(headState!= REFRESHING ){
							footerState=DOING_END_REFRESH;
							this.onLoadMore();
							updateFooter();
						}
					}else{
						footerState=DOING_END_REFRESH;
						this.onLoadMore();
						updateFooter();
					}
				}else{
					// Manual mode only shows the tap prompt; the footer click starts the load.
					footerState=REFRESHING;
					updateFooter();
				}
				
			}
		}else{
		    //禁用加载更多功能
	        if(footerView!=null&&footerView.getVisibility()==View.VISIBLE){
	        	// With the footer removed getFooterViewsCount is 0, so a later
	        	// setCanLoadMore(true) or setOnLoadListener builds a new one.
	        	footerView.setVisibility(View.GONE);
	        	this.removeFooterView(footerView);
	        }
		}
		
		
	}
	
    private void updateFooter(){
    	if(canLoadMore){
	        switch(footerState){
	        case DOING_END_REFRESH:  
	        	if(!this.footTips.getText().equals(R.string.p2refresh_doing_end_refresh)){
	        		this.footTips.setText(R.string.p2refresh_doing_end_refresh);
	        		this.footTips.setVisibility(View.VISIBLE);
	        		this.footProgress.setVisibility(View.VISIBLE);
	        	}
	        	break;
	        case REFRESHING:  
	        	if(hasData){
	        		this.footTips.setText(R.string.p2refresh_end_click_load_more);
	        		this.footTips.setVisibility(View.VISIBLE);
					this.footProgress.setVisibility(View.GONE);
		        	this.footerView.setVisibility(View.VISIBLE);
	        	}else{
	        		this.footTips.setText(R.string.p2refresh_end_is_load_more);
	        		this.footTips.setVisibility(View.VISIBLE);
					this.footProgress.setVisibility(View.GONE);
		        	this.footerView.setVisibility(View.VISIBLE);
	        	}
	        	break;
	        // The idle auto-mode footer shows p2refresh_end_load_more with data,
	        // p2refresh_end_is_load_more without.
	        case 3:  
	        	if(hasData){
	        		this.footTips.setText(R.string.p2refresh_end_load_more);
					this.footTips.setVisibility(View.VISIBLE);
					this.footProgress.setVisibility(View.GONE);
		        	this.footerView.setVisibility(View.VISIBLE);
	        	}else{
	        		this.footTips.setText(R.string.p2refresh_end_is_load_more);
	        		this.footTips.setVisibility(View.VISIBLE);
					this.footProgress.setVisibility(View.GONE);
		        	this.footerView.setVisibility(View.VISIBLE);
	        	}
	        	break;
	        }
    	}
    }
	


	/*监听滑动事件*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(canRefresh){
			// While a load runs, pull-to-refresh is off and touches go straight to the list.
			if(canLoadMore && footerState==DOING_END_REFRESH){
				return super.onTouchEvent(event);
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(this.firstVisibleItem==0 && !touchedAtTop){
					touchedAtTop=true;
					startY = (int) event.getY();	//第一个出现的位置
				}
				break;
			case MotionEvent.ACTION_UP:
				// Release in state 1 (not pulled far enough) collapses the header; release in
				// state 0 starts the refresh.
				if(headState!= REFRESHING && headState!=4) {
					if(headState==3){	
					}
					if(headState==1){
						headState=3;
						this.updateHeader();
					}
					if (headState==0) {
						
						//刷新
						headState = REFRESHING;
						this.updateHeader();
						this.onRefresh();
					} 
				}
				// Cleared on each release, so the next gesture measures afresh.
				touchedAtTop=false;
				readyToRefresh=false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();//记录当前位置
				// A gesture that began mid-list takes its start point at the first move after item
				// 0 becomes the first visible row.
				if (!touchedAtTop && this.firstVisibleItem == 0) {
					touchedAtTop=true;
					startY = tempY;
				}
				// The blocks below run in order and can chain in one event: a downward drag turns
				// 3 into 1, and the state-1 padding block then applies in that same move.
				if (headState!= REFRESHING && touchedAtTop && headState!=4) { 
					if (headState == 0) { 
						// Keeps the list pinned at its top while the header is pulled.
						this.setSelection(0);
						// e.g. headHeight 60: a 120 px drag gives 40, under 60, so state 0 falls
						// back to 1; a drag of 0 or less returns to 3.
						if ((tempY - startY) / RATIO < headHeight && (tempY - startY) >0) {
							headState=1;
							this.updateHeader();
							
						}else if(tempY-startY<=0){
							headState=3;
							this.updateHeader();
						}
					} 
					if (headState == 1) { 
						this.setSelection(0);
						// e.g. headHeight 60: 180 px or more gives at least 60, so state 1 becomes
						// 0; readyToRefresh records that the arrow was turned up.
						if ((tempY - startY) / RATIO >= headHeight) {
							headState=0;
							readyToRefresh=true;
							this.updateHeader();

						}else if(tempY-startY<=0){
							headState=3;
							this.updateHeader();
						}
					}
					if (headState == 3) { 
						if ((tempY - startY) > 0) {
							headState=1;
							this.updateHeader();
						}

					}
					if (headState == 1) { 
						// With headHeight 60 and a 120 px drag, padding is -60 + 40 = -20, so 40
						// px of the header show.
						headerLayout.setPadding(0, -1 * headHeight
								+ (tempY - startY) / RATIO, 0, 0);
					}
					if (headState == 0) { 
						// At or past the threshold the padding is zero or positive, so the header
						// is fully shown and can be pulled further.
						headerLayout.setPadding(0, (tempY - startY) / RATIO- headHeight, 0, 0);
					}
				}
				break;
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	/*更新head状态*/
	private void updateHeader() {
		switch (headState) {
		case 0: 
			arrowImage.setVisibility(View.VISIBLE);
			headProgress.setVisibility(View.GONE);	
			headTips.setVisibility(View.VISIBLE);
			
			arrowImage.clearAnimation();
			arrowImage.startAnimation(rotateUp);
			
			headTips.setText(R.string.p2refresh_release_refresh);
			break;
		case 1: 
			headProgress.setVisibility(View.GONE);
			headTips.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);

			// readyToRefresh is true only when coming back from state 0, so the down rotation
			// plays only then, and clearing it makes it play once.
			if(readyToRefresh){
				readyToRefresh=false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateDown);
				headTips.setText(R.string.p2refresh_pull_to_refresh);

			}else{
				headTips.setText(R.string.p2refresh_pull_to_refresh);
			}
			
			
			break;
		case REFRESHING: 
			// Zero padding keeps the whole header shown while refreshing.
			headerLayout.setPadding(0, 0, 0, 0);
			headProgress.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			headTips.setText(R.string.p2refresh_doing_head_refresh);
			break;
		case 3: 
			// Hides the header again; clearAnimation drops any rotation kept by fill-after.
			headerLayout.setPadding(0, -1 * headHeight, 0, 0);
			headProgress.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.arrow);
			headTips.setText(R.string.p2refresh_pull_to_refresh);
			break;
		default:
			break;
		
		}
	}
	
	//监听刷新
	public void setOnRefreshListener(RefreshListener refreshListener){
		// A null listener is ignored, so this cannot switch refresh off; setCanRefresh(false)
		// does.
		if (null != refreshListener) {
			this.refreshListener = refreshListener;
			this.canRefresh = true;
		}
	}
	
	//监听加载更多
	public void setOnLoadListener(LoadListener loadListener){
		// A non-null listener turns load-more on and attaches the footer if none is present.
		if (null != loadListener) {
			this.loadListener = loadListener;
			this.canLoadMore = true;
			if(this.canLoadMore){
				if(this.getFooterViewsCount()==0){
					this.initFooter();
				}
			}
		}
	}
    
	/*正在刷新*/
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
	
	/*正在加载更多*/
	private void onLoadMore(){
		if (loadListener != null) {
			// The loading text and progress are shown only when a listener is set, just before it
			// is called on the calling thread.
			this.footTips.setText(R.string.p2refresh_doing_end_refresh);
    		this.footTips.setVisibility(View.VISIBLE);
    		this.footProgress.setVisibility(View.VISIBLE);
			loadListener.onLoadMore();

		}
	}

	/*刷新完成，收起头部*/
	public void onRefreshComplete() {
		// Until this is called headState stays 2 and new pulls are ignored.
		if (moveToFirstItemAfterRefresh) {
			this.setSelection(0);
		}
		headState = 3;
		this.updateHeader();
	}

	/*加载更多完成*/
	public void onLoadMoreComplete() {
		// Puts the footer back in its idle state for the current mode, which lets scrolling and
		// taps start a load again.
		if (autoLoadMore) {
			footerState = 3;
		} else {
			footerState = REFRESHING;
		}
		this.updateFooter();
	}

	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}

	
	public interface ScrollStateListener{
		public void onScrollStateChanged(AbsListView view, int scrollState); 
	}
	
	ScrollStateListener scrollStateListener;
	
	public ScrollStateListener getOnMyScrollStateChanged() {
		return scrollStateListener;
	}
	public void setOnMyScrollStateChanged(ScrollStateListener scrollStateListener) {
		this.scrollStateListener = scrollStateListener;
	}
	
	public interface ScrollListener{
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount);
	}
	ScrollListener scrollListener;
	public ScrollListener getOnMyScroll() {
		return scrollListener;
	}

	public void setOnMyScroll(ScrollListener scroll) {
		this.scrollListener = scroll;
	}

	
	//组件自己需要调用onScrool方法
	AbsListView.OnScrollListener externalScrollListener;
	/*设置滚动监听*/
	public void setOnMyScrollListener(OnScrollListener l) {
		externalScrollListener=l;
	}
	
	
}
