/*
 * Shows one of three HTML texts (user service agreement, privacy policy or disclaimer), chosen by
 * the "toFlag" string extra that launch puts on the intent. onCreate loads the three strings and
 * wires the views, then onResume reads the flag and fills the title, text and next button. For the
 * agreement and policy, the back key is swallowed and the next button pages through the text until
 * the scroll listener sees the bottom and relabels it, after which a tap closes the screen.
 */
package com.prinonix.merchant.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinonix.merchant.R;

/**
 * 告知书，服务协议，隐私
 */
public class HMServiceProtocalActivity extends Activity {

    private RelativeLayout backLayout;
    private TextView nextButton;
    private TextView agreeButton;
    private TextView refuseButton;
    private TextView contentView;
    private ScrollView scrollView;
    /**
     * Display height in pixels, refreshed by showContent and used as the step for each next-button
     * scroll.
     */
    private int screenHeight;
    /**
     * Set in onResume from the intent; dispatchKeyEvent and the choice of content both compare it
     * with the three titles.
     */
    private String flag;
    private TextView titleView;
    private String agreementHtml;
    private String policyHtml;
    private String disclaimerHtml;


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the disclaimer keeps normal back-key handling.
        if (flag.equals("免责声明")) {
            return super.dispatchKeyEvent(event);
        }
        // Returning true consumes both the press and the release of back, so the screen can only
        // be left through its buttons.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_protocal);
        agreementHtml = getString(R.string.protocol_agreement_html);
        policyHtml = getString(R.string.protocol_policy_html);
        disclaimerHtml = getString(R.string.protocol_disclaimer_html);

        findViews();
        bindListeners();
        enableScrolling();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Read on every resume, so the flag must already be present on the intent before the first
        // key event arrives. A value other than the three titles leaves the title and text unset.
        flag = getIntent().getStringExtra("toFlag");

        if (flag.equals("用户服务协议")) {
            showContent(agreementHtml);

            backLayout.setVisibility(View.VISIBLE);
            titleView.setText("用户服务协议");

            nextButton.setVisibility(View.VISIBLE);


        } else if (flag.equals("隐私政策")) {
            showContent(policyHtml);
            backLayout.setVisibility(View.VISIBLE);
            titleView.setText("隐私政策");

            nextButton.setVisibility(View.VISIBLE);

        } else if (flag.equals("免责声明")) {
            showContent(disclaimerHtml);

            backLayout.setVisibility(View.VISIBLE);
            titleView.setText("免责声明");
            // The disclaimer has no paging or accept step, so the next button is hidden.
            nextButton.setVisibility(View.GONE);
        }
    }


    //设置TextView滑动
    public void enableScrolling() {
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * 绑定事件
     */
    public void bindListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label doubles as its state: "下一步" pages down, and "已阅读并同意" (set by
                // the scroll listener) closes the screen.
                if (nextButton.getText().toString().equals("下一步")) {
                    if (scrollView.getScaleY() < contentView.getHeight() - scrollView.getHeight()) {
                        // Moves the scroll view down by one display height per tap.
                        scrollView.smoothScrollBy(0, screenHeight);                                //滑动
                    }
                } else if (nextButton.getText().equals("已阅读并同意")) {

                    finish();
                }
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The scroll listener needs API 23; below that nothing relabels the next button.
        if (Build.VERSION.SDK_INT >= 23) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY,
                                           int oldScrollX, int oldScrollY) {
                    // Height of the scroll view's single child, i.e. the full text height.
                    int hh = scrollView.getChildAt(0).getMeasuredHeight();
                    int nowHeight = view.getScrollY() + view.getHeight();
                    //滑动的带ScrollView控件的高度+滑动的距离 ==子控件的高度表示到达底部
                    if (nowHeight == hh) {
                        nextButton.setText("已阅读并同意");
                    }
                }
            });
        }
    }

    /**
     * 初始化控件
     */
    public void findViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rlback);
        nextButton = (TextView) findViewById(R.id.tv_next);
        agreeButton = (TextView) findViewById(R.id.tv_agree);
        refuseButton = (TextView) findViewById(R.id.tv_refuse);
        titleView = (TextView) findViewById(R.id.title_text_company);

        scrollView = (ScrollView) findViewById(R.id.sv_activity_service_protocal);
        contentView = (TextView) findViewById(R.id.tv_activity_service_protocal_content);
    }

    private void showContent(String html) {

        // Recomputed each time content is shown, so the paging step follows the current display.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        Spanned spanned = Html.fromHtml(html);

        //将字符串设置给TextView
        contentView.setText(spanned);
        // Resets the TextView's own scroll offset, which the movement method set in
        // enableScrolling can change, so new content starts at the top.
        contentView.scrollTo(0, 0);
    }


    /**
     * The flag should be one of "用户服务协议", "隐私政策" or "免责声明"; onResume matches it exactly.
     */
    public static void launch(Context context, String flag) {
        Intent intent = new Intent(context, HMServiceProtocalActivity.class);
        intent.putExtra("toFlag", flag);
        context.startActivity(intent);
    }

}
