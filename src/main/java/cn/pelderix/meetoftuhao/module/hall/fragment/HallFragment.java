/*
 * Shows a two-column grid of users under a header; pulling refreshes it and scrolling to the
 * bottom pages it. When the view is created it shows cached users for the current user id,
 * requests gift data (action 103) and posts a first-page load (action 101); later pages (action
 * 102) use nextPageId taken from the previous page. The header and adapter report taps through the
 * shared handler. Message 114 opens a user's homepage. Message 115 checks gold, call availability
 * and price, then starts a call and requests a profile (action 301). That reply builds callUser
 * and schedules message 201 about 4–8 seconds later, which opens the chat and call screens;
 * message 202 resets the header one second after that. sexType, derived from the current user's
 * gender, goes into every list request.
 */
package cn.pelderix.meetoftuhao.module.hall.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.PresentSendInfo;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.db.UserInfoDao;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.agoracall.signaling.CallHelper;
import cn.pelderix.meetoftuhao.module.hall.activity.HallActivity;
import cn.pelderix.meetoftuhao.module.hall.adapter.HallUserAdapter;
import cn.pelderix.meetoftuhao.module.hall.view.HallHeaderView;
import cn.pelderix.meetoftuhao.module.hall.view.HeaderRecycleView;
import cn.pelderix.meetoftuhao.module.message.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.NewMineFcoinActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.NewVipActivity;
import cn.pelderix.meetoftuhao.module.pay.view.FcoinVipPromptDialog;
import cn.pelderix.meetoftuhao.module.user.activity.OtherHomePageActivity;
import cn.pelderix.meetoftuhao.net.NetworkUtils;
import cn.pelderix.meetoftuhao.ui.BaseFragment;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.EventShortcuts;
import frame.base.bean.PageList;
import frame.http2.JsonResult;
import frame.util.CacheStore;
import frame.view.irecycler.ISwipeRefreshLayout;
import frame.view.irecycler.swipe.SwipeRefresh;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HallFragment extends BaseFragment implements HallHeaderView.CallListener, SwipeRefresh.OnRefreshListener {

    private View rootView;
    private TextView emptyView;
    private ISwipeRefreshLayout refreshLayout;
    private HeaderRecycleView recyclerView;
    private HallHeaderView headerView;

    private HallUserAdapter listAdapter;
    private List<User> users;
    private PageList<User> pageList;
    private List<PresentSendInfo> presentList;
    private CacheStore<List<User>> userCache;
    /**
     * Parsed from each page's next-page value; the first page always requests id 0 instead.
     */
    private long nextPageId;

    /**
     * Set to 1 when the current user's gender is 0; otherwise, including when no user is logged
     * in, it is 0.
     */
    private int sexType;
    private User selectedUser;
    /**
     * Stays -1 until a message 114 arrives.
     */
    private int selectedPosition = -1;
    private User callUser;

    /**
     * This handler is shared with HallHeaderView and HallUserAdapter. Codes 114 and 115 come from
     * taps, 201 from the profile reply, and 202 from case 201 itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Jump to homepage
                case 114: {
                    // msg.obj must be an Integer index into users; the cast unboxes it.
                    selectedPosition = (int) msg.obj;
                    selectedUser = users.get(selectedPosition);
                    startActivityWithExtra(OtherHomePageActivity.class, StringDecoder.decode(""), selectedUser.getUserId());
                    break;
                }
                case 115: {
                    // Checks run in order: gold count, then call availability, then the user's
                    // getLongitude value against the call price. Pay dialog type 2 appears when
                    // the price check fails and type 1 when there is no gold; both are skipped
                    // when the config is null or payment is hidden.
                    if (MyApplication.hasPositiveGoldCount()) {
                        if (CallHelper.isCallAvailable()) {
                            if (MyApplication.currentUser.getLongitude() >= MyApplication.userDataConfig.getCallPrice()) {
                                headerView.startCall();
                                // checkCallPermission sends request 301; only its success branch
                                // schedules message 201.
                                checkCallPermission();
                            } else {
                                if (MyApplication.userDataConfig != null && !MyApplication
                                        .userDataConfig.isPayHidden()) {
                                    showPayDialog(2);
                                }
                            }
                        } else {
                            showToast(StringDecoder.decode(""));
                        }
                    } else {
                        if (MyApplication.userDataConfig != null && !MyApplication
                                .userDataConfig.isPayHidden()) {
                            showPayDialog(1);
                        }
                    }
                    break;
                }
                case 201: {
                    if (CallHelper.isCallAvailable()) {
                        if (callUser != null) {
                            // The Rong user info is keyed by the string form of callUser's
                            // vipExpire value, with the signature as name and the hobby parsed as
                            // the Uri. The same key and name open the private chat.
                            UserInfoDao.saveUserInfo(new UserInfo("" + callUser.getVipExpire().longValue(), callUser.getSignature(), Uri.parse(callUser.getHobby())));
                            RongIM.getInstance().startPrivateChat(getActivity(), "" + callUser.getVipExpire(), callUser.getSignature());
                            startActivityWithExtras(ChatSingleCallActivity.class, StringDecoder.decode(""), callUser, StringDecoder.decode(""), false, StringDecoder.decode(""), 1002);
                        }
                    } else {
                        showToast(StringDecoder.decode(""));
                    }
                    // Message 202 is queued whether or not calls are available, so the header is
                    // reset one second later either way.
                    sendEmptyMessageDelayed(202, 1000);
                    break;
                }
                case 202: {
                    headerView.resetCall();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Type 2 opens recharge and type 1 opens VIP, each after logging its event. Any other type
     * does nothing when tapped, and onExit does nothing.
     */
    private void showPayDialog(final int type) {
        FcoinVipPromptDialog fcoinPromptDialog = new FcoinVipPromptDialog(getActivity(), type);
        fcoinPromptDialog.setListener(new FcoinVipPromptDialog.FcoinVipClickListener() {

            @Override
            public void onStay() {
                switch (type) {
                    case 2: {
                        EventShortcuts.onClickLinkRecharge();
                        startActivity(NewMineFcoinActivity.class);
                        break;
                    }
                    case 1: {
                        EventShortcuts.onClickLinkVip();
                        startActivityWithExtra(NewVipActivity.class, StringDecoder.decode(""), StringDecoder.decode(""));
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onExit() {
            }
        });
        fcoinPromptDialog.show();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.currentUser != null && MyApplication.currentUser.getGender().intValue
                () == 0) {
            sexType = 1;
        } else {
            sexType = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.yh_hall_frag_list, container, false);
        initViews();
        initList();
        // This must run after initList, because it fills users and notifies the adapter that
        // initList creates.
        loadCachedUsers();
        EventShortcuts.onEnterHall();
        return rootView;
    }

    private void initViews() {
        emptyView = (TextView) rootView.findViewById(R.id.yh_hall_frag_null_tv);
        refreshLayout = (ISwipeRefreshLayout) rootView.findViewById(R.id
                .yh_hall_frag_list_srl);
        recyclerView = (HeaderRecycleView) rootView.findViewById(R.id.yh_hall_frag_list_rv);
        headerView = new HallHeaderView(getActivity(), handler);
        headerView.setCallListener(this);
    }

    private void initList() {
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);

        // Two-column grid layout
        GridLayoutManager rcLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(rcLayoutManager);
        // Item animation
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Adapter
        users = new ArrayList<>();
        listAdapter = new HallUserAdapter(getContext(), users, handler);
        recyclerView.setAdapter(listAdapter);
        // Header
        recyclerView.setHeaderView(headerView);
        // List listener
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Checked on every scroll callback. Each loadNextPage first calls cancelTasks
                // before it sends a new request.
                if (HallFragment.this.recyclerView.isAtBottom()) {
                    refreshLayout.setDownRefreshing(true);// Load more
                    loadNextPage();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
    }

    private void loadCachedUsers() {
        // The cache is only read when the host is HallActivity, and userCache stays null
        // otherwise. Saving uses the static CacheStore.save, so it does not depend on this field.
        if (getActivity() instanceof HallActivity) {
            userCache = new CacheStore<>();
            // The cache key is a decoded prefix followed by the current user id, matching the key
            // that the case 101 branch saves under.
            List<User> cachedUsers = userCache.load(StringDecoder.decode("") + MyApplication.getCurrentUserId());
            if (cachedUsers != null && !cachedUsers.isEmpty()) {
                users.addAll(cachedUsers);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
        // Load presents
        RequestFactory.buildPresentSendInfosRequest().execute(getSelf(), 103, StringDecoder.decode(""));
        // Posting defers the spinner and the first-page request until the refresh layout has been
        // through its queue.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadFirstPage();
            }
        });
    }

    private void checkCallPermission() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Progress stays visible until the 301 success branch calls dismissProgress.
            showProgress(StringDecoder.decode(""));
            RequestFactory.buildProfileRequest().execute(getSelf(), 301, StringDecoder.decode(""));
        } else {
            showToast(StringDecoder.decode(""));
        }
    }

    @Override
    public void onSuccess(JsonResult jr, int action) {
        JSONObject jo = jr.getJsonObject();
        switch (action) {
            case 101: { // Load first page
                refreshLayout.finishRefresh();
                // The list is replaced only when the page has items. An empty first page keeps any
                // cached users on screen, shows the empty view and a toast.
                if (jo.optInt(StringDecoder.decode("")) == 0) {
                    pageList = ResponseParser.parseUserPage(jr.getJsonObject());
                    emptyView.setVisibility(pageList.getItems().isEmpty() ? View.VISIBLE : View
                            .GONE);
                    if (!pageList.getItems().isEmpty()) {
                        users.clear();
                        users.addAll(pageList.getItems());
                        recyclerView.getAdapter().notifyDataSetChanged();
                        CacheStore.save(StringDecoder.decode("") + MyApplication
                                .getCurrentUserId(), users);
                        // The next-page value must be a decimal number string for Long.parseLong
                        // to accept it.
                        nextPageId = Long.parseLong(pageList.getNextPageUrl());
                    } else {
                        showToast(StringDecoder.decode(""));
                    }
                } else {
                    showToast(jo.optString(StringDecoder.decode("")));
                }
                break;
            }
            case 102: { // Load next page
                refreshLayout.finishRefresh();
                if (jo.optInt(StringDecoder.decode("")) == 0) {
                    // pageList is replaced by every page, so an empty next page makes the
                    // following loadNextPage stop with a toast.
                    pageList = ResponseParser.parseUserPage(jo);
                    if (!pageList.getItems().isEmpty()) {
                        users.addAll(pageList.getItems());
                        recyclerView.getAdapter().notifyDataSetChanged();
                        nextPageId = Long.parseLong(pageList.getNextPageUrl());
                    } else {
                        showToast(StringDecoder.decode(""));
                    }
                } else {
                    showToast(jo.optString(StringDecoder.decode("")));
                }
                break;
            }
            case 103: { // Presents
                if (jo.optInt(StringDecoder.decode("")) == 0) {
                    presentList = ResponseParser.parsePresentSendInfos(jo);
                    if (presentList == null) { // the reply has no gift list
                        presentList = new ArrayList<>();
                    }
                    // The header and gifts are shown only when a config exists and payment is not
                    // hidden; an error code hides both.
                    if (MyApplication.userDataConfig != null && !MyApplication.userDataConfig
                            .isPayHidden()) {
                        headerView.setPresentVisible(true);
                        headerView.setHeaderVisible(true);
                        headerView.setPresents(presentList);
                    } else {
                        headerView.setHeaderVisible(false);
                        headerView.setPresentVisible(false);
                    }
                } else {
                    headerView.setHeaderVisible(false);
                    headerView.setPresentVisible(false);
                }
                break;
            }
            case 301: {
                dismissProgress();
                if (jo.optInt(StringDecoder.decode("")) == 0) {
                    callUser = new User();
                    callUser.setVipExpire(jo.optLong(StringDecoder.decode("")));
                    callUser.setSignature(jo.optString(StringDecoder.decode("")));
                    callUser.setOccupation(jo.optInt(StringDecoder.decode("")));
                    callUser.setRelationType(jo.optInt(StringDecoder.decode("")));
                    callUser.setHobby(jo.optString(StringDecoder.decode("")));
                    callUser.setSchool(MyApplication.getStoredValueI());
                    // Math.random is in [0,1), so the delay runs from 4000 to just under 8000 ms;
                    // for example, 0.5 gives 6000.
                    handler.sendEmptyMessageDelayed(201, (int) (Math.random
                            () * 4000 + 4000));
                } else {
                    showToast(jo.optString(StringDecoder.decode("")));
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void loadFirstPage() {
        // Pending tagged tasks are cancelled before the new list request so that an older reply
        // cannot arrive after a reset.
        cancelTasks(StringDecoder.decode(""));
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            RequestFactory.buildUserListRequest(0, sexType, 0).execute(getSelf(), 101, StringDecoder.decode(""));
        } else {
            refreshLayout.finishRefresh();
            showToast(StringDecoder.decode(""));
        }
    }

    @Override
    public void loadNextPage() {
        cancelTasks(StringDecoder.decode(""));
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // Refuses to page when no page has loaded yet or the last page was empty, and stops
            // the spinner with a toast.
            if (pageList == null || pageList.getItems() == null || pageList.getItems().size() <= 0) {
                refreshLayout.finishRefresh();
                showToast(StringDecoder.decode(""));
            } else {
                RequestFactory.buildUserListRequest(nextPageId, sexType, 0).execute(getSelf(), 102, StringDecoder.decode(""));
            }
        } else {
            refreshLayout.finishRefresh();
            showToast(StringDecoder.decode(""));
        }
    }

    @Override
    public void onStatus(int action) {
        super.onStatus(action);
        // The spinner is also stopped for list actions on this status callback, not only on
        // success.
        if (action == 101 || action == 102) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeMessages(201); // the delayed call start needs the screen
        super.onDestroy();
    }

    /**
     * Both header callbacks are required by CallListener but do nothing here; the call flow is
     * driven by handler messages.
     */
    @Override
    public void onCallStarted() {
    }

    @Override
    public void onCallTimeout() {
    }

}
