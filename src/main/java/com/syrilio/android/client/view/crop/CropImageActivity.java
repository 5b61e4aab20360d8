/*
 * Lets the user crop and rotate an image file whose path arrives in the "path" intent extra, then
 * returns the saved crop's path to the caller as a RESULT_OK result under the same "path" key.
 * onCreate inflates the layout, then initData reads the extras, measures the screen, decodes a
 * downsampled bitmap and hands it to a CropImageView and to an ImageCropper that rotates, crops
 * and saves. The "type" extra picks the output size at save time. A Handler given to the cropper
 * shows or hides a centered progress bar on messages 2000 and 2001. If decoding fails or yields
 * null, the activity finishes at once.
 */
package com.syrilio.android.client.view.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = CropImageActivity.class.getSimpleName();

    private String imagePath = ""; // 头像照片的原始路径
    /**
     * Read from the "type" extra. Empty selects a crop with no explicit size, while "sign",
     * "good_category_bg", "rectangle", "media" and "main_image" each select a fixed output size in
     * onClick.
     */
    private String imageType =""; // 进来的是图片还是商务号标示
    private Button saveButton; // 保存按钮
    private Button cancelButton; // 取消按钮
    private Button rotateLeftButton; // 向左回旋
    private Button rotateRightButton; // 向右回旋
    private Bitmap sourceBitmap; // 原始数据
    private int screenWidth = 0; // 屏幕参数
    private int screenHeight = 0;
    private CropImageView cropImageView; // 裁切框架
    /**
     * Created only in setupCropView, so it stays null when decoding failed; the save and rotate
     * clicks depend on it.
     */
    private ImageCropper cropper; // 裁切图片
    private ProgressBar progressBar; // 等待条

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropi_mage);
        initViews();
        // initViews must run first because initData registers listeners on the buttons it looks
        // up.
        initData();
    }

    // 初始化界面元素
    @Override
    protected void initViews() {

        this.cropImageView = (CropImageView) findViewById(R.id.gl_modify_avatar_image);
        this.saveButton = (Button) findViewById(R.id.gl_modify_avatar_save);
        this.cancelButton = (Button) findViewById(R.id.gl_modify_avatar_cancel);
        this.rotateLeftButton = (Button) findViewById(R.id.gl_modify_avatar_rotate_left);
        this.rotateRightButton = (Button) findViewById(R.id.gl_modify_avatar_rotate_right);
    }

    // 初始化数据
    @Override
    protected void initData() {

        // 设置监听
        this.saveButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.rotateLeftButton.setOnClickListener(this);
        this.rotateRightButton.setOnClickListener(this);
        // 获取数据
        imagePath = getIntent().getStringExtra("path");
        imageType = getIntent().getStringExtra("type");

        this.rotateLeftButton.setVisibility(View.VISIBLE);
        this.rotateRightButton.setVisibility(View.VISIBLE);

        // The screen size read next becomes the decode target, so it must be read before decoding;
        // until then both fields are 0.
        LogUtils.logDebug(TAG, "ImagePath" + imagePath);
        // 获取类似屏幕参数的信息
        readDisplayMetrics();
        // 设置头像编辑信息显示
        try {
            // 将图片按比例转换为bitmap
            sourceBitmap = this.decodeSampledBitmap(imagePath, screenWidth, screenHeight);
            // A null bitmap, for example from an unreadable path, ends the activity with no result
            // set.
            if (sourceBitmap == null) {
                finish();
            } else {
                setupCropView(sourceBitmap, imageType);
            }
        } catch (Exception e) {
            finish();
        }
        // Added after the layout so the bar sits above it.
        initProgressBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears only this field; cropImageView and cropper were given the same bitmap and keep
        // their own references. initData runs only from onCreate, so the field stays null if the
        // activity is started again after stopping.
        if (sourceBitmap != null) {
            sourceBitmap = null;
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // 头像编辑取消操作
            case R.id.gl_modify_avatar_cancel:
                finish();
                break;
            // 头像编辑裁切保存操作
            case R.id.gl_modify_avatar_save:
                // With no type the cropper picks the size itself. Each named type below passes a
                // fixed width and height, e.g. "sign" yields 720 by 352 and "media" a portrait 720
                // by 1280. A type matching none of the names saves nothing, sets no result and
                // leaves the activity open.
                if (StringUtils.isEmpty(imageType)) {
                    String path = cropper.saveBitmap(cropper.cropBitmap());
                    Intent adjust = new Intent();
                    adjust.putExtra("path", path);
                    setResult(RESULT_OK, adjust);
                    LogUtils.logBooleanError(TAG, "path" + path, true);
                    finish();
                } else {
                    if(imageType.equals("sign")){
                        String path = cropper.saveBitmap(cropper.cropBitmap(720
                                ,352));
                        Intent adjust = new Intent();
                        adjust.putExtra("path", path);
                        setResult(RESULT_OK, adjust);
                        LogUtils.logBooleanError(TAG, "LongPath" + path, true);
                        finish();
                    }else if(imageType.equals("good_category_bg")){
                        String path = cropper.saveBitmap(cropper.cropBitmap(730
                                ,280));
                        Intent adjust = new Intent();
                        adjust.putExtra("path", path);
                        setResult(RESULT_OK, adjust);
                        LogUtils.logBooleanError(TAG, "LongPath" + path, true);
                        finish();
                    }else if(imageType.equals("rectangle")){
                        String path = cropper.saveBitmap(cropper.cropBitmap(1360
                                ,488));
                        Intent adjust = new Intent();
                        adjust.putExtra("path", path);
                        setResult(RESULT_OK, adjust);
                        LogUtils.logBooleanError(TAG, "LongPath" + path, true);
                        finish();
                    }else if(imageType.equals("media")){
                        String path = cropper.saveBitmap(cropper.cropBitmap(720
                                ,1280));
                        Intent adjust = new Intent();
                        adjust.putExtra("path", path);
                        setResult(RESULT_OK, adjust);
                        LogUtils.logBooleanError(TAG, "LongPath" + path, true);
                        finish();
                    }else if(imageType.equals("main_image")){
                        String path = cropper.saveBitmap(cropper.cropBitmap(1200
                                ,800));
                        Intent adjust = new Intent();
                        adjust.putExtra("path", path);
                        setResult(RESULT_OK, adjust);
                        LogUtils.logBooleanError(TAG, "LongPath" + path, true);
                        finish();
                    }
                }
                break;
            // 向左旋转
            case R.id.gl_modify_avatar_rotate_left:
                // The cropper receives 270 degrees for a left turn and 90 for a right turn; both
                // need setupCropView to have created it.
                cropper.rotate(270f);
                break;
            // 向右旋转
            case R.id.gl_modify_avatar_rotate_right:
                cropper.rotate(90f);
                break;
        }
    }

    // 获取屏幕参数
    private void readDisplayMetrics() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
    }

    // 设置裁切图片的框架大小
    private void setupCropView(Bitmap sourceBitmap, String type) {

        cropImageView.clear();
        cropImageView.setImageBitmap(sourceBitmap);
        cropImageView.displayBitmap(sourceBitmap, true);
        // The cropper is built only after the view already shows the bitmap. It receives
        // progressHandler so it can drive the progress bar, and the type.
        cropper = new ImageCropper(this, cropImageView, progressHandler, type);
        cropper.setBitmap(sourceBitmap);
    }

    /**
     * 等待条
     */
    protected void initProgressBar() {
        this.progressBar = new ProgressBar(CropImageActivity.this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // addContentView layers the bar over the inflated layout instead of replacing it; the bar
        // stays invisible until message 2000 arrives.
        addContentView(this.progressBar, lp);
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 创建等待条时的消息处理
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 2001:
                    // Dropping queued 2000 messages stops a show request that has not yet been
                    // delivered from bringing the bar back after this hide.
                    progressHandler.removeMessages(2000);
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * 从文件生成压缩位图
     * <br>说明：避免内存溢出用此法
     *
     * @param path 要读取文件的路径
     * @param w    目标宽度
     * @param h    目标高度
     * @return 输出位图数据
     */
    public Bitmap decodeSampledBitmap(String path, int w, int h) {
        Bitmap returnBmp = null;
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inJustDecodeBounds = true;
            // The first pass reads only the dimensions, so no pixel memory is allocated and the
            // returned bitmap is null.
            returnBmp = BitmapFactory.decodeFile(path, newOpts);// 此时返回bm为空

            int srcWidth = newOpts.outWidth;// 图片分辨率
            int srcHeight = newOpts.outHeight;
            int destWidth = w;// 缩放的目标分辨率
            int destHeight = h;
            // 缩放的比例
            double ratio = 0.0;

            // 缩放到合适的大小
            if (srcWidth < destWidth || srcHeight < destHeight) {
                // If either side is smaller than the target, the image is decoded at full size.
                // For example, 3000 by 1000 against a 1080 by 1920 screen fails the height check,
                // so ratio stays 0 and inSampleSize becomes 1.
                ratio = 0.0;
                destWidth = srcWidth;
                destHeight = srcHeight;
            } else if (srcWidth > srcHeight) {
                // The longer side sets the ratio. 4000 by 3000 against a width of 1080 gives ratio
                // 3.70 and destHeight 810; the else branch takes a portrait 3000 by 4000 against a
                // height of 1920, giving ratio 2.08 and destWidth 1440.
                ratio = (double) srcWidth / destWidth;
                destHeight = (int) (srcHeight / ratio);
            } else {
                ratio = (double) srcHeight / destHeight;
                destWidth = (int) (srcWidth / ratio);
            }
            // Truncating and adding one keeps the factor at least 1, so 3.70 becomes 4 and 2.08
            // becomes 3. BitmapFactory rounds a factor that is not a power of 2 down to one, so 3
            // decodes at half size.
            BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
            // 不足1的按1的比例缩放
            decodeOpts.inSampleSize = (int) ratio + 1;
            decodeOpts.inJustDecodeBounds = false;
            decodeOpts.outHeight = destHeight;
            decodeOpts.outWidth = destWidth;
            // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
            returnBmp = BitmapFactory.decodeFile(path, decodeOpts);
        } catch (Exception ex) {
            // Any exception is logged at verbose level and becomes a null return, which initData
            // treats like a failed decode.
            LogUtils.logVerbose(TAG, ex.toString());
            returnBmp = null;
        }
        return returnBmp;
    }

}
