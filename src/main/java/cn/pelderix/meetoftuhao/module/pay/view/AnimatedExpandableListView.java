/*
 * An ExpandableListView that animates group expand and collapse by replacing a group's child rows
 * with one container row whose height is animated. setAdapter requires an
 * AnimatedExpandableAdapter and attaches the list to it. animateExpand and animateCollapse record
 * per-group GroupState in the adapter, and the framework's later calls to getChildrenCount and
 * getChildView read that state and build the container. When an ExpandAnimation ends, its listener
 * clears the state and notifies the adapter, so the real children, or the collapsed group, show
 * again.
 */
package cn.pelderix.meetoftuhao.module.pay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.pelderix.meetoftuhao.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class AnimatedExpandableListView extends ExpandableListView {
	@SuppressWarnings("unused")
	private static final String TAG = AnimatedExpandableAdapter.class
			.getSimpleName();
	private AnimatedExpandableAdapter animatedAdapter;

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The adapter is installed before the type check, so a wrong adapter stays installed when
	 * ClassCastException is thrown, and a null adapter throws NullPointerException at toString.
	 * attach must run before any animation, because getChildView reads the duration through the
	 * attached list.
	 */
	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		if (!(adapter instanceof AnimatedExpandableAdapter)) {
			throw new ClassCastException(adapter.toString()
					+ (StringDecoder.decode("")));
		}
		this.animatedAdapter = (AnimatedExpandableAdapter) adapter;
		this.animatedAdapter.attach(this);
	}

	/**
	 * For the last group on API 14 and up, the framework's own animated expandGroup is used. If
	 * the group header sits at or below the list's bottom edge, no rows would show, so the group
	 * expands without animation. Otherwise the group is marked for animation from child 0, and
	 * expandGroup makes the list ask getChildView for the container.
	 */
	@SuppressLint("NewApi")
	public boolean animateExpand(int group) {
		boolean expand;
		boolean isLast = group == animatedAdapter.getGroupCount() - 1;
		if (isLast && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return this.expandGroup(group, true);
		}
		// The position is -1 when the group has no row in the flattened list.
		int position = getFlatListPosition(getPackedPositionForGroup(group));
		if (position != -1) {
			int child = position - getFirstVisiblePosition();
			if (child < getChildCount()
					&& getChildAt(child).getBottom() >= getBottom()) {
				animatedAdapter.resetSavedHeight(group);
				return this.expandGroup(group);
			}
		}
		animatedAdapter.markExpanded(group, 0);
		expand = this.expandGroup(group);
		return expand;
	}

	/**
	 * If the header is off screen or at or below the bottom edge, the group collapses at once.
	 * Otherwise the group is marked and the adapter notified; collapseGroup itself runs only in
	 * the collapse animation's end listener, so the returned flag is still the pre-animation
	 * expanded state.
	 */
	public boolean animateCollapse(int group) {
		int position = getFlatListPosition(getPackedPositionForGroup(group));
		if (position != -1) {
			int child = position - getFirstVisiblePosition();
			if (child < 0 || child >= getChildCount()) {
				return this.collapseGroup(group);
			}
			if (getChildAt(child).getBottom() >= getBottom()) {
				return collapseGroup(group);
			}
		}
		int first = getFirstVisiblePosition();
		long pos = getExpandableListPosition(first);
		int childPos = getPackedPositionChild(pos);
		int groupPos = getPackedPositionGroup(pos);
		// The container starts at the first visible child of this group, so rows already scrolled
		// above the top stay out of the animation. For example, if the top row is child 3 of this
		// group, count becomes 3, slots 0 to 2 become zero-height placeholders, and slot 3 holds
		// children 3 onward.
		if (childPos == -1 || groupPos != group) {
			childPos = 0;
		}
		animatedAdapter.markCollapsed(group, childPos);
		animatedAdapter.notifyDataSetChanged();
		return this.isGroupExpanded(group);
	}

	/**
	 * Get the duration in milliseconds of the group expand/collapse animation
	 */
	private int getAnimationDuration() {
		return 300;
	}

	/**
	 * Subclasses supply their real children through the getReal* methods. The final overrides
	 * intercept any group whose state is marked, and serve placeholders and a container in place
	 * of the real rows.
	 */
	public static abstract class AnimatedExpandableAdapter extends
			BaseExpandableListAdapter {
		private AnimatedExpandableListView listView;
		private SparseArray<GroupState> groupStates = new SparseArray<GroupState>();

		private void attach(AnimatedExpandableListView listView) {
			this.listView = listView;
		}

		public abstract int getRealChildrenCount(int groupPosition);

		public abstract View getRealChildView(int groupPosition,
				int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent);

		public int getRealChildType(int groupPosition, int childPosition) {
			return 0;
		}

		public int getRealChildTypeCount() {
			return 1;
		}

		/**
		 * State is created lazily, so callers never get null, and every group ever queried keeps
		 * an entry in the SparseArray.
		 */
		private GroupState getGroupState(int groupPosition) {
			GroupState state = groupStates.get(groupPosition);
			if (state == null) {
				state = new GroupState();
				groupStates.put(groupPosition, state);
			}
			return state;
		}

		/**
		 * A savedHeight of -1 means no height is recorded; the next collapse then starts from the
		 * freshly measured total.
		 */
		public void resetSavedHeight(int groupPosition) {
			getGroupState(groupPosition).savedHeight = -1;
		}

		/**
		 * The expanded flag means an animation is pending or running, not that the group is open.
		 * markCollapsed sets it too, and animate tells expand (true) from collapse (false).
		 */
		private void markExpanded(int groupPosition, int firstChildPosition) {
			GroupState state = getGroupState(groupPosition);
			state.expanded = true;
			state.count = firstChildPosition;
			state.animate = true;
		}

		private void markCollapsed(int groupPosition, int firstChildPosition) {
			GroupState state = getGroupState(groupPosition);
			state.expanded = true;
			state.count = firstChildPosition;
			state.animate = false;
		}

		private void clearExpanded(int groupPosition) {
			GroupState state = getGroupState(groupPosition);
			state.expanded = false;
		}

		/**
		 * View type 0 is reserved for the container, so recycled containers are offered only to
		 * animating slots. Real types shift up by one; for example, real types 0 and 1 become 1
		 * and 2, with a type count of 3.
		 */
		@Override
		public final int getChildType(int groupPosition, int childPosition) {
			if (getGroupState(groupPosition).expanded) {
				return 0;
			}
			return getRealChildType(groupPosition, childPosition) + 1;
		}

		@Override
		public final int getChildTypeCount() {
			return getRealChildTypeCount() + 1;
		}

		/**
		 * Used when a real child has no params: match-parent width, wrap-content height, view type
		 * 0.
		 */
		protected ViewGroup.LayoutParams createLayoutParams() {
			return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,0);
		}

		@Override
		public final View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, final ViewGroup parent) {
			final GroupState state = getGroupState(groupPosition);
			if (state.expanded) {
				// A new container starts at height 0, so it shows nothing until the animation sets
				// its height.
				if (!(convertView instanceof GroupContainerView)) {
					convertView = new GroupContainerView(parent.getContext());
					convertView
							.setLayoutParams(new AbsListView.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, 0));
				}
				// getChildrenCount reports count + 1 while animating, so only slot count reaches
				// this branch and gets the container.
				if (childPosition >= state.count) {
					final ExpandableListView expandableListView = (ExpandableListView) parent;
					final GroupContainerView containerView = (GroupContainerView) convertView;
					containerView.clearChildren();
					containerView.setDivider(expandableListView.getDivider(),
							parent.getMeasuredWidth(),
							expandableListView.getDividerHeight());
					int totalHeight = 0;
					// Children are measured at the list's exact width with unbounded height,
					// unless a child's params give a fixed positive height.
					int w = View.MeasureSpec.makeMeasureSpec(parent.getWidth(),
							View.MeasureSpec.EXACTLY);
					int h = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int maxHeight = parent.getHeight();
					int childCount = getRealChildrenCount(groupPosition);
					for (int i = state.count; i < childCount; i++) {
						View child = getRealChildView(groupPosition, i,
								i == childCount - 1, null, parent);
						AbsListView.LayoutParams params = (AbsListView.LayoutParams) child
								.getLayoutParams();
						if (params == null) {
							params = (AbsListView.LayoutParams) createLayoutParams();
							child.setLayoutParams(params);
						}
						int height = params.height;
						int childHeightSpec;
						if (height > 0) {
							childHeightSpec = View.MeasureSpec.makeMeasureSpec(
									height, View.MeasureSpec.EXACTLY);
						} else {
							childHeightSpec = h;
						}
						child.measure(w, childHeightSpec);
						totalHeight += child.getMeasuredHeight();
						// Children are added until their total height reaches the list height. For
						// example, with height 1000 and 20 children of 120 each, i = 8 brings the
						// total to 1080; the rest are estimated as 1080 / 9 * 11 = 1320, for a
						// target of 2400 while only 9 views are held.
						if (totalHeight < maxHeight) {
							containerView.addChild(child);
						} else {
							containerView.addChild(child);
							// Estimate the remaining children from the average height so far
							totalHeight += (totalHeight / (i + 1))
									* (childCount - i - 1);
							break;
						}
					}
					final int targetHeight = totalHeight;
					// The tag records the container's animation: null or 0 idle, 1 expanding, 2
					// collapsing. It stops repeated getChildView calls during layout from
					// restarting an animation that is already running.
					Object tag = containerView.getTag();
					final int tagState;
					if (tag == null) {
						tagState = 0;
					} else {
						tagState = (Integer) tag;
					}
					if (state.animate && tagState != 1) {
						ExpandAnimation expandAni = new ExpandAnimation(
								containerView, 0, targetHeight, state);
						expandAni.setDuration(listView.getAnimationDuration());
						expandAni
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										clearExpanded(groupPosition);
										notifyDataSetChanged();
										containerView.setTag(0); // Set state as
																	// idle
									}
								});
						containerView.startAnimation(expandAni);
						containerView.setTag(1); // Set state as expanding
						return convertView;
					} else if (!state.animate && tagState != 2) {
						// If an earlier animation was cut short, savedHeight holds the last height
						// it reached, so the collapse continues from there instead of from the
						// full measured height.
						if (state.savedHeight == -1) {
							state.savedHeight = targetHeight;
						}
						ExpandAnimation collapseAni = new ExpandAnimation(
								containerView, state.savedHeight, 0, state);
						collapseAni.setDuration(listView.getAnimationDuration());
						collapseAni
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										// The state is cleared before collapseGroup, so the
										// following data change reports the real child count
										// again.
										clearExpanded(groupPosition);
										expandableListView
												.collapseGroup(groupPosition);
										notifyDataSetChanged();
										state.savedHeight = -1;
										containerView.setTag(0); // Set state as
																	// idle
									}
								});
						containerView.startAnimation(collapseAni);
						containerView.setTag(2); // Set state as collapsing
						return convertView;
					}
				} else {
					// Slots before count are zero-height containers; the branch above ensures
					// convertView is one.
					convertView.getLayoutParams().height = 0;
				}
			} else {
				// Not animating: the real view is returned, and because of the type offset, any
				// recycled view passed here is one of the real types.
				return getRealChildView(groupPosition, childPosition,
						isLastChild, convertView, parent);
			}
			return convertView;
		}

		/**
		 * While animating, the count is count zero-height placeholders plus one container row.
		 */
		@Override
		public final int getChildrenCount(int groupPosition) {
			GroupState state = getGroupState(groupPosition);
			if (state.expanded) {
				return state.count + 1;
			} else {
				return getRealChildrenCount(groupPosition);
			}
		}
	}

	/**
	 * Animates expanding or collapsing a region
	 */
	private static class ExpandAnimation extends Animation {
		private int startHeight;
		private int heightDelta;
		private View view;
		private GroupState state;

		/**
		 * The start height is applied right away, so the first frame is not drawn at the view's
		 * old height.
		 */
		private ExpandAnimation(View view, int startHeight, int endHeight,
				GroupState state) {
			this.startHeight = startHeight;
			heightDelta = endHeight - startHeight;
			this.view = view;
			this.state = state;
			// Set initial height
			view.getLayoutParams().height = startHeight;
			view.requestLayout();
		}

		/**
		 * The height is interpolated linearly; for example, from 0 to 400 at time 0.5 it is 200.
		 * Each step also writes savedHeight so an interrupted animation can be resumed, and the
		 * final frame sets the exact end height so no rounding error remains.
		 */
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime < 1.0f) {
				int height = startHeight
						+ (int) (heightDelta * interpolatedTime);
				view.getLayoutParams().height = height;
				state.savedHeight = height;
				view.requestLayout();
			} else {
				int height = startHeight + heightDelta;
				view.getLayoutParams().height = height;
				state.savedHeight = height;
				view.requestLayout();
			}
		}
	}

	/**
	 * Holds info about a group's expanded/collapsed state
	 */
	private static class GroupState {
		/**
		 * count is the index of the first child held in the container; the slots before it are
		 * placeholders.
		 */
		int count;
		boolean expanded = false;
		boolean animate = false;
		int savedHeight = -1;
	}

	/**
	 * A plain View, not a ViewGroup: its children are never attached, so it lays them out in
	 * addChild and onLayout and draws them itself in dispatchDraw.
	 */
	private static class GroupContainerView extends View {
		private Drawable divider;
		private int dividerWidth;
		private int dividerHeight;
		private List<View> children = new ArrayList<>();

		public GroupContainerView(Context context) {
			super(context);
		}

		/**
		 * A null divider leaves any earlier divider and its size in place.
		 */
		public void setDivider(Drawable divider, int width, int height) {
			if (divider != null) {
				this.divider = divider;
				dividerWidth = width;
				dividerHeight = height;
				divider.setBounds(0, 0, dividerWidth, dividerHeight);
			}
		}

		public void addChild(View view) {
			view.layout(0, 0, getWidth(), view.getMeasuredHeight());
			children.add(view);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			int childCount = children.size();
			for (int i = 0; i < childCount; i++) {
				View child = children.get(i);
				child.layout(left, top, left + child.getMeasuredWidth(),
						top + child.getMeasuredHeight());
			}
		}

		public void clearChildren() {
			children.clear();
		}

		@Override
		public void dispatchDraw(Canvas canvas) {
			canvas.save();
			if (divider != null) {
				divider.setBounds(0, 0, dividerWidth, dividerHeight);
			}
			int count = children.size();
			for (int i = 0; i < count; i++) {
				View view = children.get(i);
				canvas.save();
				// Make the canvas smaller to clip the view drawing
				canvas.clipRect(0, 0, getWidth(), view.getMeasuredHeight());
				view.draw(canvas);
				canvas.restore();
				if (divider != null) {
					divider.draw(canvas);
					canvas.translate(0, dividerHeight);
				}
				canvas.translate(0, view.getMeasuredHeight());
			}
			canvas.restore();
		}
	}
}
