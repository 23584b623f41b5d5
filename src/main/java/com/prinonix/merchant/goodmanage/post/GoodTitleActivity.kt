/*
 * Renames one goods item on the server. `launch` passes the goods "id" and current "title" as
 * extras and starts this screen without waiting for a result. `initView` sets up a counter that
 * keeps the title at most 60 characters and prefills the title. `doSubmit` sends `updateGoodsName`
 * from an io thread. Other screens learn of a successful change only through the
 * `UpdateGoodsTitleEvent` posted on the default EventBus, after which this screen finishes.
 */
package com.prinonix.merchant.goodmanage.post

import android.content.Intent
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import com.prinonix.merchant.R
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.model.UpdateGoodsTitleEvent
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.ToastUtil
import com.vdurmont.emoji.EmojiParser
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_good_title.*
import org.greenrobot.eventbus.EventBus

class GoodTitleActivity : BaseActivity() {
    override fun initView() {
        super.initView()
        tv_text_count.text = "0/60"
        // Keeps the title at most 60 characters. For example, typing a 61st character at the end
        // deletes the range 60..61 and puts the cursor back at 60.
        et_title.addTextChangedListener(object : TextWatcher{
            var selectionStart = 0
            var selectionEnd = 0
            var lastText: CharSequence? = null
            override fun afterTextChanged(editable: Editable) {
                val textCount = editable.length
                tv_text_count.text = "$textCount/60"
                selectionStart = et_title.selectionStart
                selectionEnd = et_title.selectionEnd
                // Over the limit: remove the character before the cursor and restore the cursor position
                if (textCount > 60) {
                    editable.delete(selectionStart - 1, selectionEnd)
                    val tempSelection = selectionStart
                    // Re-setting the text fires this watcher again with 60 characters, which only
                    // refreshes the counter.
                    et_title.setText(editable)
                    et_title.setSelection(tempSelection)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                lastText = s
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        submit.setOnClickListener {
            doSubmit()
        }
        // Runs after the watcher is attached, so the counter shows the prefilled title's length.
        et_title.setText(intent.getStringExtra("title"))
    }

    override fun initBar() {
        mTopBar = topbar_white
    }

    /**
     * Checks run in order: empty, the same as the original title, then emoji. The comparison uses
     * the trimmed input, so a title that differs only in outer spaces counts as unchanged.
     */
    fun doSubmit() {
        val title = et_title.text.toString().trim()
        val id = intent.getStringExtra("id")
        val oldTitle = intent.getStringExtra("title")
        if (title.isEmpty()) {
            ToastUtil.showToast("请输入标题")
        } else if (oldTitle == title) {
            ToastUtil.showToast("标题没有变化，无需修改")
        } else if (EmojiParser.extractEmojis(title).size > 0) {
            ToastUtil.showToast("标题不支持输入表情符号")
        } else {
            // The request runs on an io thread while `onNext` runs on the main thread. Only
            // `onNext` is overridden here, so the screen stays open unless the update succeeds.
            ApiServices().merchantService.updateGoodsName(id, title)
                    .compose(ResponseTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<BaseBean<Any>>(){
                        override fun onNext(t: BaseBean<Any>) {
                            ToastUtil.showToast("修改成功")
                            // The event is posted before `finish`, so listeners can refresh their
                            // list of goods.
                            EventBus.getDefault().post(UpdateGoodsTitleEvent())
                            finish()
                        }
                    })
        }
    }

    companion object {
        /**
         * Nothing happens when the fragment is null.
         */
        fun launch(fragment: Fragment?, id: String, title: String){
            if (fragment != null){
                val intent = Intent(fragment.context, GoodTitleActivity::class.java)
                intent.putExtra("id", id)
                intent.putExtra("title", title)
                fragment.startActivity(intent)
            }
        }
    }

    override fun getBarTitle(): String {
        return "修改标题"
    }

    override fun getLayoutId(): Int = R.layout.activity_good_title
}
