/*
 * Binds a list of Evaluate records to list rows, each showing a masked buyer mobile, a star
 * rating, the comment, the creation time, the first image, and either a reply button or the
 * seller's reply. getView inflates item_evaluate_list only for new views and keeps the child views
 * in a ViewHolder stored as the view's tag. Taps on the reply button pass the row position to the
 * OnFeedbackListener set through setOnFeedbackListener. With no listener set, a tap does nothing.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Evaluate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class EvaluateAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * The list is held by reference, not copied, and getCount and getView read it on every call,
     * so the owner's changes show after notifyDataSetChanged.
     */
    private ArrayList<Evaluate> evaluations;
    private LayoutInflater inflater;
    /**
     * Null until setOnFeedbackListener is called; the click handler checks for null before calling
     * it.
     */
    private OnFeedbackListener listener;

    public EvaluateAdapter2(Context context, ArrayList<Evaluate> evaluations) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.evaluations = evaluations;
    }

    @Override
    public int getCount() {
        return evaluations.size();
    }

    @Override
    public Object getItem(int position) {
        return evaluations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder		vholder;
        // Only a fresh view needs inflating and view lookups; a recycled view already carries its
        // ViewHolder in its tag.
        if(convertView == null){
            vholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_evaluate_list, null);
            vholder.userText = (TextView) convertView.findViewById(R.id.evaluate_user);
            vholder.ratingBar = (RatingBar) convertView.findViewById(R.id.evaluate_star);
            vholder.detailText = (TextView) convertView.findViewById(R.id.evaluate_detail);
            vholder.buyTimeText = (TextView) convertView.findViewById(R.id.evaluate_buytime);
            vholder.evaluateImage = (ImageView) convertView.findViewById(R.id.evaluate_image);
            vholder.feedbackButton = (Button) convertView.findViewById(R.id.evaluate_feedback_btn);
            vholder.feedbackText = (TextView) convertView.findViewById(R.id.evaluate_feedback);
            vholder.feedbackLine = convertView.findViewById(R.id.evaluate_feedback_line);
            convertView.setTag(vholder);
        }else{
            vholder = (ViewHolder) convertView.getTag();
        }
        // Replaces characters 4 to 7 of the mobile, so it needs at least 8 characters; for
        // 12345678901 the row shows 1234****901.
        String buyerMobile = evaluations.get(position).getBuyerMobile();
        vholder.userText.setText(buyerMobile.substring(0,4) + "****" + buyerMobile.substring(8));
        vholder.ratingBar.setRating(evaluations.get(position).getRating());
        vholder.detailText.setText(evaluations.get(position).getComment());
        vholder.buyTimeText.setText(evaluations.get(position).getCreateTime());
        String reply = evaluations.get(position).getReplyComment();
        // Both branches set every visibility they touch, because a recycled row may come from an
        // item in the other reply state.
        if(evaluations.get(position).getIsReply()==0){
            vholder.feedbackButton.setText("回复");
            vholder.feedbackText.setVisibility(View.GONE);
            vholder.feedbackLine.setVisibility(View.GONE);
            vholder.feedbackButton.setVisibility(View.VISIBLE);
            // A new listener replaces the one left by the row's previous item, so the reported
            // position is the one currently bound.
            vholder.feedbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onFeedback(position);
                    }
                }
            });
        }else{
            vholder.feedbackButton.setVisibility(View.GONE);
            vholder.feedbackText.setVisibility(View.VISIBLE);
            vholder.feedbackLine.setVisibility(View.VISIBLE);
            vholder.feedbackText.setText("卖家回复:" + reply);
        }
        // Only the first comma-separated URL is shown; an empty imgUrl splits to one empty string
        // and falls back to the default drawable.
        String[] images = evaluations.get(position).getImgUrl().split(",");
        if(!images[0].isEmpty()){
            ImageLoader.getInstance().displayImage(images[0], vholder.evaluateImage);
        }else{
            vholder.evaluateImage.setImageResource(R.drawable.common_default_good);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    private final class ViewHolder {
        private TextView userText;
        private RatingBar ratingBar;
        private TextView detailText;
        private TextView buyTimeText;
        private ImageView evaluateImage;
        private Button feedbackButton;
        private TextView feedbackText;
        private View feedbackLine;
    }

    public void setOnFeedbackListener(OnFeedbackListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the owner to act on a reply tap; pos is the adapter position of the tapped
     * row.
     */
    public interface OnFeedbackListener {
        void onFeedback(int pos);
    }
}
