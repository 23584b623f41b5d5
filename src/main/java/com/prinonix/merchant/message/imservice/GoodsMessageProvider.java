/*
 * Renders GoodsMessage items in the chat list as a centered card without portrait. newView
 * inflates the card layout and attaches a GoodsViewHolder as the view's tag; bindView later pulls
 * that holder back and fills image, title and price. onItemClick opens the product detail page in
 * WebActivity when the message has an id. getContentSummary supplies the text shown in
 * conversation summaries.
 */
package com.prinonix.merchant.message.imservice;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinonix.merchant.AppConstant;
import com.prinonix.merchant.R;
import com.prinonix.merchant.utils.CommonUtils;
import com.prinonix.merchant.web.WebActivity;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = GoodsMessage.class, showReadState = true, showPortrait = false,
        showSummaryWithName = false,centerInHorizontal=true)
public class GoodsMessageProvider extends IContainerItemProvider.MessageProvider<GoodsMessage> {

    @Override
    public void bindView(View view, int i, GoodsMessage goodsMessage, UIMessage uiMessage) {
        // Relies on newView having run for this view, since the holder is only created and tagged
        // there.
        GoodsViewHolder holder = (GoodsViewHolder) view.getTag();
        holder.bind(goodsMessage.getGoodsPicUrl(), goodsMessage.getGoodsTitle(), goodsMessage.getGoodsPrice());
    }

    @Override
    public Spannable getContentSummary(GoodsMessage goodsMessage) {
        // Summary is title and price apart, leaving out a missing part.
        String title = goodsMessage.goodsTitle == null ? "" : goodsMessage.goodsTitle;
        String price = goodsMessage.goodsPrice == null ? "" : goodsMessage.goodsPrice;
        // Example: title "Shoe" with a null price gives "Shoe " trimmed to "Shoe"; both null give
        // an empty summary.
        return new SpannableString((title + " " + price).trim());
    }

    @Override
    public void onItemClick(View view, int i, GoodsMessage goodsMessage, UIMessage uiMessage) {
        if(goodsMessage!=null&&goodsMessage.goodsId!=null&&!goodsMessage.goodsId.isEmpty()) {
            // The detail URL from AppConstant is a format template that receives the goods id as
            // its argument.
            String url = String.format(AppConstant.INSTANCE.getGoodsDetailUrl(), goodsMessage.goodsId);
            WebActivity.Companion.start(view.getContext(),url, "商品详情",null);
        }else{
            // Without a usable id no page opens; the encoded JSON is logged instead.
            if(goodsMessage!=null){
                com.orhanobut.logger.Logger.d(new String(goodsMessage.encode()));
            }
        }
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_msg_goods, viewGroup, false);
        // The holder's constructor stores itself as the view tag, so the local variable is not
        // needed afterwards.
        GoodsViewHolder holder = new GoodsViewHolder(view);
        return view;
    }

    private static class GoodsViewHolder {

        ImageView imageView;
        TextView titleView, priceView;

        public GoodsViewHolder(View view) {
            imageView = view.findViewById(R.id.msg_imgv);
            titleView = view.findViewById(R.id.msg_title);
            priceView = view.findViewById(R.id.msg_money);
            view.setTag(this);
        }

        void bind(String imgUrl, String title, String price) {
            com.bumptech.glide.Glide
                    .with(imageView.getContext())
                    .load(CommonUtils.getImageUrl1000(imgUrl))
                    .apply(CommonUtils.getLoadingRequestOptions())
                    .into(imageView);
            titleView.setText(title);
            priceView.setText(price);
        }

    }
}
