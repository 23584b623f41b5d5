/*
 * Renders TipMessage items as a centered row without portrait. newView inflates the tip layout and
 * tags it with a TipViewHolder. The conversation summary is a fixed notice whatever tip string the
 * message holds, and clicking the row does nothing.
 */
package com.prinonix.merchant.message.imservice;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinonix.merchant.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = TipMessage.class, showReadState = true, showPortrait = false,
        showSummaryWithName = false,centerInHorizontal=true)
public class TipMessageProvider extends IContainerItemProvider.MessageProvider<TipMessage> {


    @Override
    public void bindView(View view, int i, TipMessage tipMessage, UIMessage uiMessage) {

    }

    @Override
    public Spannable getContentSummary(TipMessage tipMessage) {
        // The same text is returned for every TipMessage; the stored tip string is not read here.
        return new SpannableString("用户正在浏览你的商品，请接待哦！");
    }

    @Override
    public void onItemClick(View view, int i, TipMessage tipMessage, UIMessage uiMessage) {
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_msg_tip, viewGroup, false);
        // The holder's constructor stores itself as the view tag, which is where the holder lives
        // once this method returns.
        TipViewHolder holder = new TipViewHolder(view);
        return view;
    }

    private static class TipViewHolder {

        TextView textView;

        public TipViewHolder(View view) {
            textView = view.findViewById(R.id.msg_money);
            view.setTag(this);
        }

        void setText(String tip) {
            textView.setText(tip);
        }

    }
}
