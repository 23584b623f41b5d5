/*
 * Shows a non-cancellable user protocol dialog whose two text blocks carry clickable links to
 * three web pages, and records the user's answer. onCreate builds the views first and attaches the
 * links second, because the link spans are laid over the text after its placeholders have been
 * substituted. Accepting or declining posts a ProtocolEvent on EventBus, stores 1 or 0 under
 * "isUserProtocol" through PreferenceUtils, and dismisses the dialog.
 */
package com.prinonix.merchant.protocol;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prinonix.merchant.R;
import com.prinonix.merchant.web.WebActivity;

import org.greenrobot.eventbus.EventBus;

public class UserProtocolDialog extends Dialog {

    private TextView contentView;
    private TextView cancelButton;
    private TextView okButton;
    private TextView welcomeView;
    /**
     * Used to inflate the layout and to launch WebActivity from the link spans.
     */
    private Context context;
    private TextView bottomContentView;

    public UserProtocolDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void initViews() {
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background, so only the inflated layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(context).inflate(R.layout.activity_user_protocal_dialog, null);
        okButton = view.findViewById(R.id.tv_user_protocal_ok);
        cancelButton = view.findViewById(R.id.tv_user_protocal_no);
        contentView = view.findViewById(R.id.tv_user_protocal_content);
        bottomContentView = view.findViewById(R.id.tv_user_protocal_content_bottom);
        welcomeView = view.findViewById(R.id.tv_user_protocal_wellcom);
        String wellComeStr = welcomeView.getText().toString();
        // Fills the "##" placeholder in the layout's welcome text with the app name.
        wellComeStr = wellComeStr.replace("##", "示例应用");
        welcomeView.setText(wellComeStr);
        String contentStr = contentView.getText().toString();
        // "%%" and its replacement are both two characters long, so the fixed span offsets in
        // setupLinks stay valid for the substituted text.
        contentStr = contentStr.replace("%%", "我方");
        contentView.setText(contentStr);
        setContentView(view);
        // With setCancelable(false) as well, neither the back key nor an outside tap closes the
        // dialog; only the two buttons dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupLinks();
    }

    private void setupLinks() {
        //top
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // Offsets are character indexes into the layout text: 77–85 (8 chars), then 86–92 and
        // 94–100 (6 each). setSpan throws IndexOutOfBoundsException if the text is shorter than
        // 100 characters, so the layout string and these numbers must change together. The
        // LinkMovementMethod set above is what delivers taps to the ClickableSpans.
        SpannableString spannableString = new SpannableString(contentView.getText().toString());
        spannableString.setSpan(new UserAgreementSpan(), 77, 85, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This UnderlineSpan only sets the colour. Because updateDrawState does not call super,
        // the underline itself comes from ClickableSpan's default drawing of the same range.
        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#44aadf"));
            }
        }, 77, 85, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PrivacySpan(), 86, 92, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#44aadf"));
            }
        }, 86, 92, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new DisclaimerSpan(), 94, 100, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#44aadf"));
            }
        }, 94, 100, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(spannableString);

        //bottom
        bottomContentView.setMovementMethod(LinkMovementMethod.getInstance());
        // Same three links as the top block, each range shifted 64 characters earlier: 77−64=13,
        // 86−64=22, 94−64=30.
        SpannableString bottomSpannableString = new SpannableString(bottomContentView.getText().toString());
        bottomSpannableString.setSpan(new UserAgreementSpan(), 13, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomSpannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#44aadf"));
            }
        }, 13, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomSpannableString.setSpan(new PrivacySpan(), 22, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomSpannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#44aadf"));
            }
        }, 22, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomSpannableString.setSpan(new DisclaimerSpan(), 30, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomSpannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#44aadf"));
            }
        }, 30, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomContentView.setText(bottomSpannableString);

        // Posts the event before saving the choice and dismissing. The int is autoboxed to
        // Integer, so putPreference stores it with putInt.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ProtocolEvent.ProtocolAcceptedEvent());
                PreferenceUtils.putPreference(context, "isUserProtocol", 1);
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ProtocolEvent.ProtocolDeclinedEvent());
                PreferenceUtils.putPreference(context, "isUserProtocol", 0);
                dismiss();
            }
        });
    }

    /**
     * Each of the span classes opens WebActivity from the dialog's context, passing a page title
     * in the "title" extra and the page address in "urlStr".
     */
    private class DisclaimerSpan extends ClickableSpan {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("title", "免责声明");
            intent.putExtra("urlStr", "http://ys3.merchant-docs.example/disclaimer/");
            context.startActivity(intent);
        }
    }

    private class UserAgreementSpan extends ClickableSpan {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("title", "用户服务协议");
            intent.putExtra("urlStr", "http://ys3.merchant-docs.example/service-agreement/");
            context.startActivity(intent);

        }
    }

    private class PrivacySpan extends ClickableSpan {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("urlStr", "http://ys2.merchant-docs.example/");
            context.startActivity(intent);
        }
    }
}
