/*
 * Screen for adding a new quick-reply phrase or editing and deleting an existing one, with the
 * mode taken from the intent's "type" extra and, in edit mode, the phrase from its "body" extra.
 * initData stores the mode in type, and initBar and loadData read that field, so they depend on
 * initData having run first. The text watcher keeps body.chatContent in step with the input,
 * trimmed and capped at 200 characters. On success, submitting or deleting posts an EventBus event
 * so a phrase list can refresh, then closes the screen.
 */
package com.prinonix.merchant.mine

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.PostPhraseBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.model.DeletePhraseEvent
import com.prinonix.merchant.model.RefreshPhraseListEvent
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.raldaro.toolslib.KeyboardUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_phrase_detail.*
import org.greenrobot.eventbus.EventBus

class PhraseDetailActivity: BaseActivity() {

    companion object {
        const val TYPE_ADD = 0
        const val TYPE_EDIT = 1
        /**
         * The "type" extra is what initData later reads to choose the mode.
         */
        fun startAdd(context: Context?) {
            context?.startActivity(Intent(context, PhraseDetailActivity::class.java).putExtra("type", TYPE_ADD))
        }

        /**
         * The body must be serializable, because loadData reads it back with getSerializableExtra
         * and casts it to PostPhraseBody.
         */
        fun startEdit(context: Context?, body: PostPhraseBody) {
            context?.startActivity(Intent(context, PhraseDetailActivity::class.java)
                .putExtra("type", TYPE_EDIT)
                .putExtra("body", body))
        }
    }

    /**
     * Defaults to add mode, and is replaced only when the intent carries a "type" extra.
     */
    var type = TYPE_ADD
    var body = PostPhraseBody() // 发送给服务器的数据

    private fun doDelete() {
        // An empty id means there is no server record to delete, so the request is never sent.
        if (body.id.isEmpty()) {
            ToastUtil.showToast("请求出错，请重新进入页面再试")
            return
        }
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage("确定要删除本条快捷回复吗？")
            .addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                // The delete request runs only after the user picks the confirm action, and cancel
                // just dismisses the dialog.
                doDeleteInternal()
            }
            .create().show()
    }

    private fun doDeleteInternal() {
        loadingDialog.show()
        ApiServices().merchantService.deletePhrase(body.id)
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<Any>>() {
                override fun onNext(respone: BaseBean<Any>) {
                    loadingDialog.hide()
                    // Carries the deleted id so a listener can drop that entry without reloading.
                    EventBus.getDefault().post(DeletePhraseEvent(body.id))
                    ToastUtil.showToast("删除成功")
                    finish()
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    // The loading dialog is hidden first, and the base observer's error handling
                    // then runs as usual.
                    super.onError(e)
                }
            })
    }

    private fun doSubmit() {
        KeyboardUtils.hideKeyboard(this)
        // The check trims the text because in edit mode chatContent comes straight from the
        // intent, not from the watcher's trimmed value.
        if (body.chatContent.trim().isEmpty()) {
            ToastUtil.showToast("请输入聊天内容")
            return
        }
        loadingDialog.show()
        // The same call serves both modes, and the id in body, if any, decides between add and
        // update.
        ApiServices().merchantService.addOrUpdateChatLanguage(body)
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseBean<Any>>() {
                override fun onNext(respone: BaseBean<Any>) {
                    loadingDialog.hide()
                    EventBus.getDefault().post(RefreshPhraseListEvent())
                    ToastUtil.showToast("保存成功")
                    finish()
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    super.onError(e)
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_phrase_detail
    }

    override fun initView() {
        super.initView()
        // Starts at zero, and for an edit the watcher overwrites it once loadData puts the
        // existing text in the field.
        tv_text_count.text = "0/200"
        et_title.addTextChangedListener(object : TextWatcher{
            var previousText: CharSequence? = null
            var startPos = 0
            var endPos = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                previousText = s
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                val length = s.length
                tv_text_count.text = "$length/200"
                startPos = et_title.selectionStart
                endPos = et_title.selectionEnd
                val maxTextLength = 200
                if (length > maxTextLength) {
                    // This removes the character just before the cursor. For example, typing a
                    // 201st character at the end gives selectionStart 201, so delete(200, 201)
                    // brings the length back to 200.
                    s.delete(startPos - 1, endPos)
                    val cur = startPos
                    // Calling setText resets the cursor, so the saved position is restored on the
                    // next line.
                    et_title.setText(s)
                    et_title.setSelection(cur)
                }
                // Stores the trimmed text on every edit, so doSubmit always sends the field's
                // current content.
                body.chatContent = s.toString().trim()
            }
        })
        submit.setOnClickListener {
            doSubmit()
        }
        loadData()
    }

    override fun isDarkBar(): Boolean {
        return false
    }

    override fun getBarTitle(): String {
        // Reads the extra directly rather than the type field, with add as the default title.
        return if (intent.getIntExtra("type", TYPE_ADD) == TYPE_ADD) "添加快捷回复" else "编辑快捷回复"
    }

    override fun initBar() {
        mTopBar = topbar_white
        if (type == TYPE_EDIT) {
            // Only edit mode gets a delete button, since a new phrase has no id to delete.
            val deleteBtn = mTopBar?.addRightTextButton("删除", QMUIViewHelper.generateViewId())
            deleteBtn?.setTextColor(Color.parseColor("#29A3FF"))
            deleteBtn?.setOnClickListener {
                doDelete()
            }
        }
    }

    override fun initData() {
        super.initData()
        if (intent.hasExtra("type")) {
            type = intent.getIntExtra("type", TYPE_ADD)
        }
    }

    private fun loadData() {
        if (type == TYPE_EDIT) {
            // In edit mode the phrase object is replaced by the one passed in, which keeps its id
            // for the update and delete calls.
            body = intent.getSerializableExtra("body") as PostPhraseBody
            if (body.chatContent.isNotEmpty()) {
                et_title.setText(body.chatContent)
            }
        } else {
            // Add mode starts from an empty body.
            body = PostPhraseBody()
        }
        // Focus the input and move the cursor to the end once the layout has settled
        et_title.postDelayed({
            et_title.requestFocus()
            et_title.setSelection(et_title.text.length)
            QMUIKeyboardHelper.showKeyboard(et_title, false)
        }, 200)
    }
}
