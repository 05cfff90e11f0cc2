/*
 * Runs the photo picker screen: a grid of photos from PhotoLoader and a slide-down folder panel
 * listing albums. onCreate reads the selection mode and any preselected paths from the intent,
 * sets up the Universal Image Loader singleton, wires the title, back and panel clicks, then
 * starts loading photos and albums into their adapters through PhotoListener and AlbumListener.
 * Grid taps arrive in the handler given to PhotoGridAdapter. In single mode the tapped path is
 * returned at once; in multi mode paths collect in selectedPaths, capped at four, until the finish
 * button returns them. Picking a folder in the panel reloads the grid with that folder or with all
 * photos.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.ScreenInfo;
import cn.pelderix.meetoftuhao.module.base.photoselector.loader.PhotoLoader;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.Album;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.PhotoModel;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for photo selection use.
 */
public class PhotoSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String DEFAULT_TITLE = StringDecoder.decode("");

    private LinearLayout backButton;

    private LinearLayout titleLayout;

    private RelativeLayout bottomBar;

    private LinearLayout finishLayout;

    private TextView titleText;

    private TextView emptyView;

    private TextView choiceCountText;

    private ImageView arrowIcon;

    private GridView photoGrid;

    private ListView folderList;

    private TranslateAnimation slideInAnim;

    private TranslateAnimation slideOutAnim;

    private RelativeLayout folderPanel;

    private RelativeLayout folderBackground;

    private PhotoLoader photoLoader;

    private PhotoGridAdapter photoGridAdapter;

    private AlbumAdapter albumAdapter;

    /**
     * Tracks whether the folder panel is open; it flips at the start of show and hide, before
     * their animations end.
     */
    private boolean folderShown = false;

    private boolean multiSelect = false;

    private int itemWidth;

    /**
     * Paths picked so far, kept as strings so selections survive a folder change: each reload in
     * photoListener marks the matching new models again.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 333 carries the tapped PhotoModel in the message data and, in multi mode,
                // the item's mark view in obj.
                case 333:
                    PhotoModel clickedPhoto = (PhotoModel) msg.getData().get(StringDecoder.decode(""));
                    if (!multiSelect) {
                        Intent intent = new Intent();
                        intent.putExtra(StringDecoder.decode(""), clickedPhoto.getPath());
                        setResult(RESULT_OK, intent);
                        finish();

                    } else {
                        // With four paths already held, a fifth tap only shows a toast and leaves
                        // the photo unmarked.
                        if (selectedPaths.size() >= 4) {
                            showToastCentered(StringDecoder.decode(""));
                        } else {
                            LinearLayout markLayout = (LinearLayout) msg.obj;
                            clickedPhoto.setSelected(true);
                            markLayout.setVisibility(View.VISIBLE);
                            selectedPaths.add(clickedPhoto.getPath());
                            // The counter text is the count followed by a decoded suffix,
                            // refreshed after every add.
                            choiceCountText.setText(selectedPaths.size() + StringDecoder.decode("") + "");
                        }
                    }
                    break;
                case 444:
                    // what 444 carries the path to drop in obj; ArrayList.remove deletes the first
                    // equal entry and leaves the list unchanged if the path is absent.
                    String removePath = (String) msg.obj;
                    selectedPaths.remove(removePath);
                    choiceCountText.setText(selectedPaths.size() + StringDecoder.decode("") + "");
                    break;
            }
        }
    };

    private AlbumListener albumListener = new AlbumListener() {
        @Override
        public void onAlbumsLoaded(List<Album> albums) {
            albumAdapter.setItems(albums);
        }
    };

    private PhotoListener photoListener = new PhotoListener() {
        @Override
        public void onPhotosLoaded(List<PhotoModel> photos) {
            // A null or empty result leaves the current grid items in place and only reveals the
            // empty view.
            if (photos != null && !photos.isEmpty()) {
                for (PhotoModel model : photos) {
                    if (selectedPaths.contains(model.getPath())) {
                        // Each load builds fresh models, so without this step preselected or
                        // earlier-picked paths would show unmarked after a reload.
                        model.setSelected(true);
                    }
                }
                photoGridAdapter.setItems(photos);
                // Scrolls back to the top so a newly loaded folder starts at its first photo.
                photoGrid.smoothScrollToPosition(0);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_base_choice_photo);
        ScreenInfo deviceInfo = MyApplication.deviceInfo;
        // Three columns across the screen less 20 dp: on a 1080-pixel screen where dpToPx(20) is
        // 60, each item is (1080 - 60) / 3 = 340 pixels.
        itemWidth = (deviceInfo.screenWidth - deviceInfo.dpToPx(20)) / 3;
        // Runs after itemWidth is set because the loader's memory and disk cache limits for
        // decoded images use it.
        initImageLoader();
        photoLoader = new PhotoLoader(getApplicationContext());

        emptyView = (TextView) findViewById(R.id.nullTx);
        backButton = (LinearLayout) findViewById(R.id.top_default_back_ll);
        titleLayout = (LinearLayout) findViewById(R.id.top_default_center_ly);
        titleText = (TextView) findViewById(R.id.top_default_center_tx);
        arrowIcon = (ImageView) findViewById(R.id.top_default_center_img);
        photoGrid = (GridView) findViewById(R.id.photo_choice_girdview);
        bottomBar = (RelativeLayout) findViewById(R.id.photo_choice_bottom_rl);
        finishLayout = (LinearLayout) findViewById(R.id.photo_choice_finish_ly);
        choiceCountText = (TextView) findViewById(R.id.photo_choice_choice_num_tx);
        folderPanel = (RelativeLayout) findViewById(R.id.photo_folder_float_rl);
        folderBackground = (RelativeLayout) findViewById(R.id.photo_folder_float_bg_rl);
        folderList = (ListView) findViewById(R.id.photo_folder_listview);
        // The folder list takes four sevenths of the screen height; with integer math a 1920-pixel
        // screen gives 1097.
        folderList.getLayoutParams().height = deviceInfo.screenHeight * 4 / 7;

        initAnimations();

        titleText.setMaxWidth(MyApplication.deviceInfo.screenWidth / 2);
        titleText.setText(DEFAULT_TITLE);
        // Defaults to single selection when the extra is absent.
        multiSelect = getIntent().getBooleanExtra(StringDecoder.decode(""), false);
        if (multiSelect) {
            bottomBar.setVisibility(View.VISIBLE);
            // Paths handed in by the caller are copied in, so they count toward the four-photo cap
            // and show as selected once photos load.
            List<String> origin = getIntent().getStringArrayListExtra(StringDecoder.decode(""));
            if (origin != null && !origin.isEmpty()) {
                selectedPaths.addAll(origin);
            }
            choiceCountText.setText(selectedPaths.size() + StringDecoder.decode("") + "");
            finishLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPaths.isEmpty()) {
                        // 0 is the value of RESULT_CANCELED, so an empty selection returns no
                        // data.
                        setResult(0);
                    } else {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra(StringDecoder.decode(""), selectedPaths);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            });
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        // Tapping the panel background closes the list while it is open.
        folderBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (folderShown) {
                    hideFolderList(folderList);
                }
            }
        });
        // Back closes an open panel first and finishes the activity only when the panel is already
        // closed; handleKeyDown keeps the same rule for the hardware key.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (folderShown) {
                    hideFolderList(folderList);
                } else {
                    finish();
                }
            }
        });

        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!folderShown) {
                    showFolderList(folderList);
                } else {
                    hideFolderList(folderList);
                }
            }
        });
        folderList.setOnItemClickListener(this);

        // Both adapters are attached before the loads start because both listeners write straight
        // into them.
        photoGridAdapter = new PhotoGridAdapter(getApplicationContext(), new ArrayList<PhotoModel>(), handler,
                itemWidth);
        photoGrid.setAdapter(photoGridAdapter);
        albumAdapter = new AlbumAdapter(getApplicationContext(), new ArrayList<Album>());
        folderList.setAdapter(albumAdapter);
        folderList.setOnItemClickListener(this);
        // The grid starts with all photos; onItemClick switches it later.
        photoLoader.loadAllPhotos(photoListener);
        photoLoader.loadAlbums(albumListener);
    }

    private void initImageLoader() {
        // Display defaults for every request: placeholders while loading and on failure, memory
        // and disk caching, the view reset before each load, and full ARGB_8888 bitmaps.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_picture_loading)
                .showImageOnFail(R.drawable.ic_picture_loadfailed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        // Caps decoded images at itemWidth in both caches, runs five threads that take the newest
        // request first, and keeps only one size of each image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(itemWidth, itemWidth)
                .diskCacheExtraOptions(itemWidth, itemWidth, null)
                .threadPoolSize(5)
                .threadPriority(5)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(StorageUtils.getCacheDirectory(this, true)))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new com.nostra13.universalimageloader.core.decode.BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .defaultDisplayImageOptions(options)
                .build();
        // Initializes the process-wide ImageLoader singleton that AlbumItem also uses.
        ImageLoader.getInstance().init(config);

    }

    /**
     * Execute when the folder is selected.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The panel closes on any pick, including a tap on the folder already chosen, which loads
        // nothing.
        if (folderShown) {
            hideFolderList(folderList);
        }
        Album folder = (Album) parent.getItemAtPosition(position);
        if (!folder.isSelected()) {
            // Exactly one album ends up selected: the tapped one is set and every other row
            // cleared, then the adapter redraws the highlights.
            for (int i = 0; i < parent.getCount(); i++) {
                Album album = (Album) parent.getItemAtPosition(i);
                if (i == position) {
                    album.setSelected(true);
                } else {
                    album.setSelected(false);
                }
            }

            albumAdapter.notifyDataSetChanged();

            titleText.setText(folder.getName());
            // An album whose name equals DEFAULT_TITLE stands for all photos; any other name is
            // passed to the folder query as its selection argument.
            if (folder.getName().equals(DEFAULT_TITLE)) {
                photoLoader.loadAllPhotos(photoListener);
            } else {
                photoLoader.loadPhotosByFolder(folder.getName(), photoListener);
            }
        }

    }

    private void showFolderList(View anchor) {
        folderShown = true;
        // The arrow icon points up while the panel is open and down while it is closed.
        arrowIcon.setBackgroundResource(R.drawable.initiate_list_pull_icon_up);
        // The panel is made visible before the slide-in starts so the animation runs on a shown
        // view.
        folderPanel.setVisibility(View.VISIBLE);
        anchor.startAnimation(slideInAnim);
    }

    private void hideFolderList(View anchor) {
        folderShown = false;
        arrowIcon.setBackgroundResource(R.drawable.initiate_list_pull_icon_down);
        // The panel stays visible during the slide-out and is hidden only in the animation's end
        // callback.
        anchor.startAnimation(slideOutAnim);
    }

    private void initAnimations() {
        // Slides the list from one parent height above its place down into place over 200 ms;
        // slideOutAnim below does the reverse.
        slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideInAnim.setDuration(200);

        slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
        slideOutAnim.setDuration(200);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                folderPanel.setVisibility(View.GONE);
            }

        });
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // With the panel open, the key only closes it and returns false without reaching
        // BaseActivity; otherwise the superclass handles the key.
        boolean result = false;
        if (folderShown) {
            hideFolderList(folderList);
        } else {
            result = super.handleKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Callback that receives the loaded photo list; photoListener puts it into the grid adapter.
     */
    public interface PhotoListener {
        public void onPhotosLoaded(List<PhotoModel> photos);
    }

    /**
     * Callback that receives the album list; albumListener puts it into the folder adapter.
     */
    public interface AlbumListener {
        public void onAlbumsLoaded(List<Album> albums);
    }

}
