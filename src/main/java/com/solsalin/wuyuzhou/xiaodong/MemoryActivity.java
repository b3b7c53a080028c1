/*
 * Lists saved memory entries kept as JSON strings under the SaveData key "memorydata", parsing
 * each one into a MemoryBean. The data and liststr lists are kept parallel: index i of liststr is
 * the JSON of data.get(i), and every delete or image change edits both at the same index, then
 * writes liststr back. A swipe menu deletes a row after a fade animation. Tapping an item returns
 * it to the caller with result code 3. Tapping its image offers camera or gallery, and the chosen
 * path is stored into that bean when onActivityResult posts message 200 to the handler.
 */
package com.solsalin.wuyuzhou.xiaodong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;
import com.hankkin.library.SwipeMenu;
import com.hankkin.library.SwipeMenuCreator;
import com.hankkin.library.SwipeMenuItem;
import com.qsfan.qsfutils.utils.LogUtils;
import com.solsalin.wuyuzhou.xiaodong.adapter.MemoryAdapter;
import com.solsalin.wuyuzhou.xiaodong.bean.MemoryBean;
import com.solsalin.wuyuzhou.xiaodong.util.FileUtils;
import com.solsalin.wuyuzhou.xiaodong.util.SaveData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MemoryActivity extends Activity implements MemoryAdapter.ItemClickListener {
    //图片路径
    private String titleImage1;
    @BindView(R.id.iv_go_back)
    ImageView ivGoBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.swipe)
    RefreshSwipeMenuListView swipe;
    Gson gson=new Gson();
    private List<MemoryBean> data;
    private MemoryAdapter adapter;
    private List<String> liststr;
    /**
     * The row whose image is being replaced. It is remembered in onItemClickImg because the picked
     * image only arrives later, in onActivityResult.
     */
    private MemoryBean bean;
    private int position;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_memory);
        ButterKnife.bind(this);
        // Loaded before initView, which reads it to build the list.
        liststr = SaveData.getStrListValue(this, "memorydata");
        data = new ArrayList<>();
        initView();
    }

    private void initView() {
        // The adapter is only created and attached when saved entries exist.
        if (liststr.size() != 0) {
            for (String str : liststr) {
                MemoryBean bean = gson.fromJson(str, MemoryBean.class);
                data.add(bean);
            }
            adapter = new MemoryAdapter(this,this,this);
            adapter.setData(data);
            swipe.setAdapter(adapter);
        }

        swipe.setListViewMode(0);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.del)));
                // set item width
                deleteItem.setWidth(dp2px(80, getApplicationContext()));
                // set item title
                deleteItem.setTitle("Delete");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };

        swipe.setMenuCreator(creator);
        swipe.setOnMenuItemClickListener(new RefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu,
                                        int index) {

                switch (index) {
                    case 0:
                        // Turns the list position into a child index among the visible rows. The
                        // offset is shifted by one, so position 3 with first visible row 2 picks
                        // child 2.
                        del(position, swipe.getChildAt(position + 1 - swipe.getFirstVisiblePosition()));
                        break;
                }
            }
        });

    }

    /**
     * applyDimension multiplies by the screen density: 80 dp at density 2.0 gives 160 px.
     */
    public int dp2px(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The entry is removed only when the row's animation ends, so the view is not dropped while it
     * is still animating. The index is captured at swipe time.
     */
    private void del(final int index, final View v) {

        final Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.list_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                data.remove(index);
                // Removing the same index from both lists keeps them parallel before liststr is
                // saved.
                liststr.remove(index);
                SaveData.putStrListValue(MemoryActivity.this, "memorydata", liststr);
                swipe.setAdapter(adapter);
                adapter.setData(data);
                animation.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(animation);
    }

    @OnClick(R.id.iv_go_back)
    public void onClick() {
        finish();
    }

    @Override
    public void onItemClickListener(MemoryBean bean) {
        Intent intent=new Intent();
        // putExtra compiles only if MemoryBean is Serializable or Parcelable. The caller receives
        // the bean under "memory_item" with result code 3.
        intent.putExtra("memory_item",bean);
        setResult(3,intent);
        finish();
    }

    @Override
    public void onItemClickImg(int position,MemoryBean bean) {
        this.position=position;
        this.bean=bean;
        AlertDialog.Builder alert = new AlertDialog.Builder(MemoryActivity.this);
        // The item order fixes the "which" index: 0 is the camera and 1 is the gallery.
        String[] items = {"Take photo", "Select from album"};
        alert.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: //拍照
                        takePhoto();
                        break;
                    case 1: //相册
                        chosePic();
                        break;
                    default:
                        break;
                }
            }
        }).show();

    }
    private void chosePic() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CHOSE_PIC_PHOTO);
    }
    /**
     * 拍照部分
     */
    private String mFilePath;
    /**
     * Request codes that let onActivityResult tell gallery results (2) apart from camera results
     * (1).
     */
    private static final int CHOSE_PIC_PHOTO=2;
    private static final int MSG_TAKE_PHOTO=1;
    /**
     * mFilePath and mFileName are kept so onActivityResult can rebuild the camera output path.
     */
    private String mFileName;
    private void takePhoto() {
        FileUtils.init();
        // FileUtils.init is called before getFileDir is read. The trailing separator lets
        // onActivityResult join the directory and file name by plain concatenation.
        mFilePath = FileUtils.getFileDir() + File.separator;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File outdir = new File(mFilePath);
            if (!outdir.exists()) {
                outdir.mkdirs();
            }
            // A timestamped name such as IMG-<millis>.jpg. Any existing file with the same name is
            // deleted so the capture writes a fresh file.
            mFileName = "IMG-" + System.currentTimeMillis() + ".jpg";
            String outFileFullName = outdir + File.separator + mFileName;
            File outfile = new File(outFileFullName);
            LogUtils.v(outfile.exists());
            if (outfile.exists()) {
                outfile.delete();
            }
            FileUtils.startActionCapture(this, outfile, MSG_TAKE_PHOTO);
        } else {
            Log.e("main", " Unusual Phenomenon of Store！");
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.v(requestCode + "<<<>>>" + resultCode);
        switch (requestCode) {
            case MSG_TAKE_PHOTO:
                // This gives the same path as outFileFullName in takePhoto, because File's string
                // form drops the trailing separator that was added back there.
                String filePath = mFilePath + mFileName;
                titleImage1 = filePath;
                File file = new File(titleImage1);
                // The entry is only updated if the camera actually wrote the file.
                if (file.exists()) {
                    handler.sendEmptyMessage(200);
                }
                break;
            case CHOSE_PIC_PHOTO:
                try {
                    Uri uri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    Cursor cursor = cr.query(uri, null, null, null, null);
                    if (cursor != null) {
                        try {
                            // The path comes from the DATA column of the first row of the picked
                            // image's query. The cursor is closed in finally, and any exception is
                            // printed and leaves the entry unchanged.
                            if (cursor.moveToFirst()) {
                                //得到图片路径
                                String path = cursor.getString(cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                titleImage1 = path;
                                handler.sendEmptyMessage(200);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * Message 200 writes titleImage1 into the remembered bean at the remembered position, updates
     * both lists, saves liststr and refreshes the adapter. The no-argument Handler runs on the
     * thread that created the activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200: {
                    bean.setImg_path(titleImage1);
                    data.set(position, bean);
                    liststr.set(position, gson.toJson(bean));
                    SaveData.putStrListValue(MemoryActivity.this, "memorydata", liststr);
                    adapter.setData(data);
                    break;
                }
            }
        }
    };

}
