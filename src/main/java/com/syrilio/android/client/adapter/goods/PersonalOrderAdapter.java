/*
 * Adapter for the personal-centre order list, where each row shows one Order with its header, a
 * nested goods list, the item count, the total and up to three action buttons. Rows are inflated
 * once, and their views are cached in an OrderViewHolder kept in the view's tag. The first button
 * always opens a RongIM private chat with the seller. The second and third buttons depend on the
 * single status value set through setStatus, which applies to every row alike. Most clicks are
 * forwarded with the row position to one of four listener interfaces supplied by the caller, while
 * the evaluate button starts MyEvaluatesActivity directly.
 */
package com.syrilio.android.client.adapter.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Order;
import com.syrilio.android.client.model.OrderGood;
import com.syrilio.android.client.ui.personal.MyEvaluatesActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.PriceUtil;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.TextStyleUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.view.MyListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

/**
 * * @描述：个人中心订单适配器
 */
public class PersonalOrderAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied. getCount and getView read the caller's list as it is at call
	 * time.
	 */
	private ArrayList<Order> orders;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * One status for the whole list. A value of 0, which is the default, or any value outside 1 to
	 * 5 matches no case, so no second or third action is configured.
	 */
	private int status;
	/**
	 * Each listener field may stay null. Every click handler checks its field at click time, so a
	 * click with no listener does nothing, and a listener set after the rows are bound still
	 * receives clicks.
	 */
	private OnOrderActionListener actionListener;
    private OnPayClickListener payListener;
    private OnViewRefundListener viewRefundListener;
    private OnApplyRefundListener applyRefundListener;

    /**
     * type tells the receiver which action was chosen. In this adapter, 1 is sent by the
     * cancel-order button and 7 by the confirm-receipt button.
     */
    public interface OnOrderActionListener{
        public void performAction(int position, int type);
    }

    /**
     * Receives the position of the row whose pay button was tapped.
     */
    public interface OnPayClickListener{
        public void pay(int position);
    }

    /**
     * Called from the view-refund button (status 2 with a refund) and from the refund-record
     * button (status 5), with the row position.
     */
    public interface OnViewRefundListener{
        public void viewRefund(int position);
    }

    /**
     * Called from the apply-refund button in status 2 without a refund and in status 3, with the
     * row position.
     */
    public interface OnApplyRefundListener{
        public void applyRefund(int position);
    }

	/**
	 * Cached child views of one row: the header texts, the nested goods list and the three action
	 * areas (icon plus label). twoLine is the divider shown only when the third action is visible.
	 */
	private final class OrderViewHolder {
		private TextView orderNumberText;
		private TextView orderTimeText;
		private TextView sellShopText;
		private TextView nameText;
        private MyListView goodsListView;
		private TextView goodCountText;
		private TextView totalAmountText;
		private LinearLayout oneLinear;
		private ImageView oneImage;
		private TextView oneText;
		private LinearLayout twoLinear;
		private ImageView twoImage;
		private TextView twoText;
		private View twoLine;
		private LinearLayout threeLinear;
		private ImageView threeImage;
		private TextView threeText;

    }

	public PersonalOrderAdapter(Context context, ArrayList<Order> orders){
		this.orders = orders;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}


	@Override
	public int getCount() {
		return this.orders.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Affects only rows bound after the call. Rows already on screen keep their buttons until
	 * getView runs for them again.
	 */
	public void setStatus(int status){
		this.status = status;
	}

    public void setActionListener(OnOrderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setPayListener(OnPayClickListener payListener) {
        this.payListener = payListener;
    }

    public void setViewRefundListener(OnViewRefundListener viewRefundListener) {
        this.viewRefundListener = viewRefundListener;
    }

    public void setApplyRefundListener(OnApplyRefundListener applyRefundListener) {
        this.applyRefundListener = applyRefundListener;
    }

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final OrderViewHolder holder;
		// A null view means there is no recycled row, so one is inflated and its views looked up
		// once. Otherwise the holder is read back from the tag.
		if(view == null){
			holder = new OrderViewHolder();
			view = inflater.inflate(R.layout.item_personal_center_order,null);
			holder.orderNumberText = (TextView)view.findViewById(R.id.order_number_text);
			holder.orderTimeText = (TextView)view.findViewById(R.id.order_time_text);
			holder.sellShopText = (TextView)view.findViewById(R.id.sell_shop_text);
			holder.nameText = (TextView)view.findViewById(R.id.name_text);
            holder.goodsListView = (MyListView)view.findViewById(R.id.myListView);
			holder.goodCountText = (TextView)view.findViewById(R.id.good_count_text);
			holder.totalAmountText = (TextView)view.findViewById(R.id.total_amount_text);
			holder.oneLinear = (LinearLayout)view.findViewById(R.id.one_linear);
			holder.oneImage = (ImageView)view.findViewById(R.id.one_image);
			holder.oneText = (TextView)view.findViewById(R.id.one_text);
			holder.twoLinear = (LinearLayout)view.findViewById(R.id.two_linear);
			holder.twoImage = (ImageView)view.findViewById(R.id.two_image);
			holder.twoText = (TextView)view.findViewById(R.id.two_text);
			holder.twoLine = (View)view.findViewById(R.id.two_line);
			holder.threeLinear = (LinearLayout)view.findViewById(R.id.three_linear);
			holder.threeImage = (ImageView)view.findViewById(R.id.three_image);
			holder.threeText = (TextView)view.findViewById(R.id.three_text);

            view.setTag(holder);
		}else{
			holder= (OrderViewHolder) view.getTag();
		}
		final Order order = this.orders.get(position);

		if(order != null){
			if(!StringUtils.isEmpty(order.getOrderNumber())){
				holder.orderNumberText.setText(order.getOrderNumber());
				TextStyleUtils.applyStyle(holder.orderNumberText);
			}

			if(!StringUtils.isEmpty(order.getCreateTime())){
				// createTime is a string holding a number. Long.parseLong throws
				// NumberFormatException for anything else, and nothing here catches it.
				String time = DateUtils.formatTime(Long.parseLong(order.getCreateTime()));
				holder.orderTimeText.setText(time);
			}
			if(!StringUtils.isEmpty(order.getShopName())){
				holder.sellShopText.setText(order.getShopName());
		    }
			if(!StringUtils.isEmpty(order.getName())){
				holder.nameText.setText(order.getName());
				TextStyleUtils.applyStyle(holder.nameText);
			}

            //商品信息
			if(!ListUtils.isEmpty(order.getGoodsList())){
                // A new OrderGoodsAdapter is built on every bind. Setting null in the else branch
                // clears the goods a recycled row showed for its previous order.
                holder.goodsListView.setAdapter(new OrderGoodsAdapter(context, order.getGoodsList()));
			}else{
                holder.goodsListView.setAdapter(null);
			}
            //金额
			if(!StringUtils.isEmpty(order.getTotalAmount())){
				// A formatting failure is only logged, and the total text is left unchanged.
				try {
					String price =PriceUtil.formatPrice(order.getTotalAmount());
					holder.totalAmountText.setText("¥"+price);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//计算共多少件商品
			int sumCount = sumGoodCount(order.getGoodsList());
			// For example, goods with counts "2" and "3" show 共5件商品.
			holder.goodCountText.setText("共"+sumCount+"件商品");
            // The contact-seller action is set up the same way for every status.
            holder.oneImage.setImageResource(R.drawable.good_list_agent);
            holder.oneText.setText("联系卖家");
            holder.oneLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //与卖家单聊，会话标题为店铺名
                    if(RongIM.getInstance() != null && !StringUtils.isEmpty(order.getSellerId())){
                        RongIM.getInstance().startPrivateChat(context, order.getSellerId(), order.getShopName());
                    } else {
                        ToastUtils.show(context, "对方处于离线状态");
                    }
                }
            });
			switch (status) {
				// Pending payment: the second button sends action type 1 (cancel) and the third
				// button calls the pay listener. The third button and its divider are made visible
				// here because other statuses hide them.
				case 1:
					holder.twoImage.setImageResource(R.drawable.mine_cancel_order);
					holder.twoText.setText("取消订单");
                    holder.twoLinear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(actionListener != null){
                                actionListener.performAction(position, 1 );
                            }
                        }
                    });
					holder.twoLine.setVisibility(View.VISIBLE);
					holder.threeLinear.setVisibility(View.VISIBLE);
					holder.threeImage.setImageResource(R.drawable.mine_to_pay);
					holder.threeText.setText("去支付");
                    holder.threeLinear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(payListener != null){
                                payListener.pay(position);
                            }
                        }
                    });
					break;
				case 2:
					// If hasRefund() is true but getRefund() returns null, the second button is
					// not reconfigured in this bind. Switching on a null refund status string
					// would throw NullPointerException.
					if(order.hasRefund()){
							if(order.getRefund() != null){
								// Every refund status, including unknown ones caught by default,
								// gets the same view-refund button.
								switch (order.getRefund().getStatus()) {
									case "cancel":
										holder.twoImage.setImageResource(R.drawable.mine_look_return);
										holder.twoText.setText("查看退款");
                                        holder.twoLinear.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(viewRefundListener != null){
                                                    viewRefundListener.viewRefund(position);
                                                }
                                            }
                                        });
										break;
									case "approve" :
										holder.twoImage.setImageResource(R.drawable.mine_look_return);
										holder.twoText.setText("查看退款");
                                        holder.twoLinear.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(viewRefundListener != null){
                                                    viewRefundListener.viewRefund(position);
                                                }
                                            }
                                        });
										break;
									case "disapprove" :
										holder.twoImage.setImageResource(R.drawable.mine_look_return);
										holder.twoText.setText("查看退款");
                                        holder.twoLinear.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(viewRefundListener != null){
                                                    viewRefundListener.viewRefund(position);
                                                }
                                            }
                                        });
										break;
									case "handling" :
										holder.twoImage.setImageResource(R.drawable.mine_look_return);
										holder.twoText.setText("查看退款");
                                        holder.twoLinear.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(viewRefundListener != null){
                                                    viewRefundListener.viewRefund(position);
                                                }
                                            }
                                        });
										break;

								default:
									holder.twoImage.setImageResource(R.drawable.mine_look_return);
									holder.twoText.setText("查看退款");
                                    holder.twoLinear.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(viewRefundListener != null){
                                                viewRefundListener.viewRefund(position);
                                            }
                                        }
                                    });
									break;
								}
							}
					}else{
						// No refund yet, so the second button offers to apply for one.
						holder.twoImage.setImageResource(R.drawable.mine_apply_return);
						holder.twoText.setText("申请退款");
	                    holder.twoLinear.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            if(applyRefundListener != null){
                                    applyRefundListener.applyRefund(position);
	                            }
	                        }
	                    });
					}
					// In this status only the first two buttons are shown.
					holder.twoLine.setVisibility(View.GONE);
					holder.threeLinear.setVisibility(View.GONE);
					break;
					case 3:
						// Shipped: the second button applies for a refund and the third sends
						// action type 7 (confirm receipt).
						holder.twoImage.setImageResource(R.drawable.mine_apply_return);
						holder.twoText.setText("申请退款");
	                    holder.twoLinear.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            if(applyRefundListener != null){
                                    applyRefundListener.applyRefund(position);
	                            }
	                        }
	                    });
						holder.twoLine.setVisibility(View.VISIBLE);
						holder.threeLinear.setVisibility(View.VISIBLE);
						holder.threeImage.setImageResource(R.drawable.mine_confirm_receipt);
						holder.threeText.setText("确认收货");
	                    holder.threeLinear.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            if(actionListener != null){
                                    actionListener.performAction(position, 7 );
                                }
	                        }
	                    });
						break;
					case 4:
						// To evaluate: the tap starts MyEvaluatesActivity directly with the whole
						// Order as a Serializable extra under "data", instead of calling a
						// listener.
						holder.twoImage.setImageResource(R.drawable.mine_to_evaluated);
						holder.twoText.setText("去评价");
	                    holder.twoLinear.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                        	Intent intent = new Intent(context, MyEvaluatesActivity.class);
	            				Bundle bundle = new Bundle();
	            				bundle.putSerializable("data",order);
	            				intent.putExtras(bundle);
	            		    	context.startActivity(intent);
	                        }
	                    });
						holder.twoLine.setVisibility(View.GONE);
						holder.threeLinear.setVisibility(View.GONE);
						break;
					case 5:
						// Refund status: the second button opens the refund record through the
						// same view-refund listener used in status 2.
						holder.twoImage.setImageResource(R.drawable.mine_look_return);
						holder.twoText.setText("退款记录");
	                    holder.twoLinear.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            if(viewRefundListener != null){
                                    viewRefundListener.viewRefund(position);
	                            }
	                        }
	                    });
						holder.twoLine.setVisibility(View.GONE);
						holder.threeLinear.setVisibility(View.GONE);
						break;

				default:
					break;
			}

		}


		return view;
	}

	/**
	 * 计算共多少件商品
	 */
	private int sumGoodCount(ArrayList<OrderGood> goods){
		int count = 0;
		for(int i = 0; i < goods.size(); i++){
			int goodCount = Integer.parseInt(goods.get(i).getCount());
			count = count + goodCount;
		}
		return count;
	}
}
