/*
 * Shows a card with the shop's name and logo, a goods picture, and a QR code built from the goods'
 * mark code. From the card the user can save it as an image or share it to WeChat as a chat
 * message or a timeline post. The arguments bundle supplies the Good under "good" and an optional
 * Bitmap under "bundle". Saving and both share paths read the drawing cache of the same saveArea
 * container, so what leaves the dialog is the card as it is rendered at that moment.
 */
package com.syrilio.android.client.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.utils.ImageSaver;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.QrCodeUtils;
import com.syrilio.android.client.utils.UserSession;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MarkCodeFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = MarkCodeFragment.class.getSimpleName();
    /**
     * The container whose rendered drawing cache becomes the saved or shared image. Its caching is
     * switched on in onCreateDialog.
     */
    private LinearLayout saveArea;

    private Context context;
    private Good goods;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();

        Bundle bundle = getArguments();
        // The "good" entry is used without a null check below, both for its image list and for its
        // mark code.
        goods = (Good) bundle.getSerializable("good"); // 拿到商品的信息
        Bitmap img = (Bitmap) bundle.getParcelable("bundle");

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fragment_mark_dialog, null);

        ImageButton cancel = (ImageButton) view.findViewById(R.id.markcode_cancel);
        ImageView shophead = (ImageView) view.findViewById(R.id.markcode_head);
        TextView shopname = (TextView) view.findViewById(R.id.markcode_name);
        ImageView markImg = (ImageView) view.findViewById(R.id.markcode_image);
        ImageView markCodeImg = (ImageView) view.findViewById(R.id.markcode_mark);
        ImageView friendsImg = (ImageView) view.findViewById(R.id.markcode_friends);
        ImageView wechatImg = (ImageView) view.findViewById(R.id.markcode_wechat);
        ImageView downImg = (ImageView) view.findViewById(R.id.markcode_down);
        saveArea = (LinearLayout) view.findViewById(R.id.markcode_save); // 用于保存图片的父容器
        saveArea.setDrawingCacheEnabled(true);

        friendsImg.setOnClickListener(this);
        wechatImg.setOnClickListener(this);
        downImg.setOnClickListener(this);
        cancel.setOnClickListener(this);

        shopname.setText(UserSession.getShopInfo(context).getShopName());
        ImageLoader.getInstance().displayImage(UserSession.getShopInfo(context).getShopLogo(), shophead); // 店铺的logo

        // A bitmap passed in the arguments is shown first. Without one, the shop logo is loaded
        // into the picture slot instead.
        if (img != null) {
            markImg.setImageBitmap(img);
        } else {
            ImageLoader.getInstance().displayImage(UserSession.getShopInfo(context).getShopLogo(), markImg); // 拿网络图
        }
        // When the goods has at least one image URL, the first one is loaded into the same view.
        // Once it loads, it replaces whichever picture the branch above set.
        if(goods.getImage()!=null&&goods.getImage().length>0)
            ImageLoader.getInstance().displayImage(goods.getImage()[0], markImg); // 商品的图
        
        markCodeImg.setImageBitmap(QrCodeUtils.createQrCode(goods.getMarkCode())); // 二维码图

        builder.setView(view);
        Dialog dialog = builder.create();
        // Clearing this flag leaves the screen behind the dialog undimmed.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.markcode_friends:
                shareToFriends();
                break;

            case R.id.markcode_wechat:
                shareToWechat();
                break;

            case R.id.markcode_down:
                // The whole card as currently rendered is handed to ImageSaver. The cache is not
                // destroyed on this path.
                Bitmap bmp = saveArea.getDrawingCache();
                ImageSaver.saveImage(context, bmp);
                break;
            case R.id.markcode_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Sends the rendered card to a WeChat chat. shareToFriends repeats these steps and differs
     * only in the scene, which posts to the timeline instead.
     */
    private void shareToWechat() {
        Bitmap bmp = saveArea.getDrawingCache();
        // The byte count of the full-size bitmap is logged before sharing.
        LogUtils.logError(TAG, "wechatShare", bmp.getByteCount() + "");
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // WeChat gets the full bitmap as the image plus a separate 120 by 120 thumbnail. The
        // thumbnail is compressed to bytes by ImageUtils for thumbData.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 120, 120, true);
        // The cache is dropped only after the thumbnail has been scaled from it, so the next save
        // or share renders the card afresh.
        saveArea.destroyDrawingCache();
        msg.thumbData = ImageUtils.compressBitmap(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        BaseApplication.wxApi.sendReq(req);
    }

    /**
     * Timeline counterpart of shareToWechat. It builds the same image and thumbnail message but
     * sends it with WXSceneTimeline.
     */
    private void shareToFriends() {
        Bitmap bmp = saveArea.getDrawingCache();
        LogUtils.logError(TAG, "friendShare", bmp.getByteCount() + "");
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 120, 120, true);
        saveArea.destroyDrawingCache();
        msg.thumbData = ImageUtils.compressBitmap(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        BaseApplication.wxApi.sendReq(req);
    }

    /**
     * Joins the type to the current time in milliseconds: "img" at 1234 ms gives "img1234", while
     * a null type gives just "1234". Two calls within the same millisecond produce the same id.
     */
    private String createTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
