/*
 * Shows one web page in an X5 web view under a top bar, with an optional share button, and closes
 * itself once the page reports a signing result. The companion start() puts the url, title and
 * optional share details into the intent. initData reads them back, and initView uses them to set
 * the title, load the page and add the share button. initView reads url, which is only assigned in
 * initData, so initData must run first or the lateinit access throws. Each url the view reports to
 * onOverrideUrl is checked for a result, which is shown in a dialog that finishes the activity.
 */
package com.prinonix.merchant.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.Agreement
import com.prinonix.merchant.api.body.UMShareDetails
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.utils.showToast
import com.prinonix.merchant.utils.UmengShareUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.raldaro.widgetlib.web.WebViewCallback
import com.raldaro.widgetlib.web.X5WebView
import com.orhanobut.logger.Logger

class WebActivity : BaseActivity() {

    /**
     * Set only when the intent carries the share extra; when non-null, initView adds the share
     * button.
     */
    var mShareDetails: UMShareDetails? = null
    /**
     * Kept between calls so that showTip can reuse the dialog while the message is unchanged.
     */
    var tipDialog: QMUIDialog? = null
    /**
     * Message of the dialog currently held in tipDialog, compared against each new message in
     * showTip.
     */
    var tipLast: String = ""
    var title: String = ""
    lateinit var url: String;

    // Uses the page title as the bar title when no title was passed in
    val wcc: WebChromeClient = object : WebChromeClient() {
        // Blank titles are skipped, so the bar keeps the title it already shows.
        override fun onReceivedTitle(view: WebView?, s: String?) {
            super.onReceivedTitle(view, s)
            if (s == null || s.isEmpty()) {
                return
            }
            findViewById<QMUITopBar>(R.id.web_topbar).setTitle(s)
        }
    }

    /**
     * Passing the result to UMShareAPI lets the share SDK finish flows that went through other
     * apps.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    override fun initBar() {
        mTopBar = this.findViewById<QMUITopBar>(R.id.web_topbar)
    }

    override fun initData() {
        super.initData()
        this.url = intent.getStringExtra("urlStr")
        this.title = intent.getStringExtra("title")

        if (intent.hasExtra("share")) {
            // start() adds this extra only for non-null details, so the cast runs only when a
            // value was passed.
            this.mShareDetails = intent.getSerializableExtra("share") as UMShareDetails
        }
    }

    override fun getBarTitle(): String {
        return title
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web;
    }

    override fun hasBackButton(): Boolean {
        return true;
    }

    override fun isDarkBar(): Boolean {
        return false;
    }

    override fun initView() {
        super.initView()
        findViewById<QMUITopBar>(R.id.web_topbar).setBackgroundColor(getResources().getColor(R.color.white));

        // The page-title client is attached only when no title was passed, so an explicit title is
        // never replaced.
        if (title == null || title.isEmpty()) {
            findViewById<X5WebView>(R.id.web_x5webview).setWebChromeClient(wcc)
        }
        findViewById<QMUITopBar>(R.id.web_topbar).setTitle(title);
        // With an empty url, no listener is attached and nothing is loaded.
        if (!url.isNullOrEmpty()) {
            findViewById<X5WebView>(R.id.web_x5webview).setOnUrlLoadListener(object : WebViewCallback {
                override fun onOverrideUrl(url: String?) {
                    if (url.isNullOrEmpty()) {
                        return
                    }
                    dealUriQueryParameter(url)
                }

                override fun onPageStarted(url: String?) {

                }

                override fun onPageFinished(url: String?) {

                }
            })
            findViewById<X5WebView>(R.id.web_x5webview).loadUrl(url)
        }
        if (mShareDetails != null) {
            // QMUIViewHelper.generateViewId gives the new button its own id.
            findViewById<QMUITopBar>(R.id.web_topbar)?.addRightImageButton(R.drawable.find_share, QMUIViewHelper.generateViewId())
                    ?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The !! holds because this button exists only when mShareDetails was
                            // non-null, and nothing in this class clears it.
                            UmengShareUtils().showShareDialog(this@WebActivity, mShareDetails!!, object : UMShareListener {
                                override fun onCancel(p0: SHARE_MEDIA?) {
                                    showToast(this@WebActivity, "");
                                }

                                override fun onResult(p0: SHARE_MEDIA?) {

                                    showToast(this@WebActivity, "");
                                }

                                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {

                                    showToast(this@WebActivity, "");
                                    Logger.e("" + p1);
                                }

                                override fun onStart(p0: SHARE_MEDIA?) {
                                }
                            });
                        }
                    });
        }
    }

    // Reads the signing result passed back as JSON in the loaded url's query
    fun dealUriQueryParameter(url: String) {
        // An absent or empty parameter does nothing. If the JSON is malformed, Gson throws, and
        // this method does not catch it.
        val uri = Uri.parse(url)
        val parameter = uri?.getQueryParameter("");
        if (!parameter.isNullOrEmpty()) {
            val gson = Gson();
            val signed = gson.fromJson(parameter, Agreement::class.java);
            // The result value decides which message is shown. Both branches pass finish = true,
            // so confirming either dialog closes the page.
            if (signed != null && signed.getSignedValue().getResult() == "") {
                showTip("\u7b7e\u7ea6\u6210\u529f\uff0c\u8bf7\u8fd4\u56de\u63d0\u73b0\u9875\u9762\u7ee7\u7eed\u63d0\u73b0!", true);
            } else {
                showTip("", true);
            }
        }
    }

    /**
     * Rebuilds the dialog only when the message changes. For example, calling showTip("A") twice
     * reuses one dialog and only calls show() again if it was dismissed. A later showTip("B")
     * dismisses it and builds a new one.
     */
    fun showTip(tip: String, finish: Boolean) {
        if (tipDialog != null) {
            if (tip != tipLast) {
                tipDialog!!.dismiss();
                tipDialog = null;
            }
        }
        if (tipDialog == null) {
            tipDialog = QMUIDialog.MessageDialogBuilder(this)
                    .setTitle("")
                    .setMessage(tip)
                    .addAction("") { dialog, index ->
                        dialog.dismiss();
                        // finish is captured when the dialog is built. A reused dialog therefore
                        // keeps the flag from the call that created it.
                        if (finish) {
                            finish()
                        }
                    }
                    .create()
            tipLast = tip
        }
        // This check stops an already visible dialog from being shown a second time.
        if (!tipDialog!!.isShowing) {
            tipDialog!!.show();
        }
    }

    companion object {
        /**
         * A null context is ignored without starting anything. Null shareDetails leaves the extra
         * out, so the opened page has no share button.
         */
        fun start(context: Context?, url: String, title: String, shareDetails: UMShareDetails?) {
            if (context != null) {
                val intent = Intent(context, WebActivity::class.java)
                intent.putExtra("title", title);
                intent.putExtra("urlStr", url);
                if (shareDetails != null) {
                    intent.putExtra("share", shareDetails);
                }
                context.startActivity(intent);

            }
        }
    }
}
