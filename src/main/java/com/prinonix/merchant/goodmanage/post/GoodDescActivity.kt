/*
 * Lets the merchant edit a goods description of up to 300 characters together with up to 20
 * pictures, and hands the result back to the fragment that opened it. `launch` passes the current
 * text and picture urls as the "desc" and "urls" extras and starts this screen for a result under
 * `PostGoodInfoFragment.REQUEST_DESC`. `initView` installs the picture fragment, attaches the
 * length watcher and then calls `fillUI` to prefill both parts. The submit button runs
 * `returnData`, which checks the input and returns it under the same extra keys before finishing.
 */
package com.prinonix.merchant.goodmanage.post

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import com.prinonix.merchant.R
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.common.UploadPictureFragment
import com.prinonix.merchant.model.PicBean
import com.prinonix.merchant.utils.ToastUtil
import com.vdurmont.emoji.EmojiParser
import kotlinx.android.synthetic.main.activity_good_desc.*

class GoodDescActivity : BaseActivity() {

    override fun initView() {
        super.initView()
        // The fragment must be created and committed immediately, because `fillUI` at the end of
        // this method pushes the incoming urls into it.
        fragment = UploadPictureFragment()
        fragment.MAX_PICTURE_SIZE = 20
        fragment.scale = true
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNowAllowingStateLoss()
        tv_text_count.text = "0/300"
        // Keeps the text at most 300 characters. For example, typing a 301st character with the
        // cursor at 301 deletes the range 300..301, so the cursor goes back to 300.
        et_desc.addTextChangedListener(object : TextWatcher{
            var selectionStart = 0
            var selectionEnd = 0
            var lastText: CharSequence? = null
            override fun afterTextChanged(editable: Editable) {
                val textCount = editable.length
                tv_text_count.text = "$textCount/300"
                selectionStart = et_desc.selectionStart
                selectionEnd = et_desc.selectionEnd
                // Over the limit: remove the character before the cursor and restore the cursor position
                if (textCount > 300) {
                    editable.delete(selectionStart - 1, selectionEnd)
                    val tempSelection = selectionStart
                    // `setText` fires this watcher again with 300 characters, which updates the
                    // counter without deleting anything more.
                    et_desc.setText(editable)
                    et_desc.setSelection(tempSelection)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                lastText = s
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        submit.setOnClickListener {
            returnData()
        }
        // Runs after the watcher is attached, so setting the prefilled text also updates the
        // counter.
        fillUI()
    }

    lateinit var fragment: UploadPictureFragment
    override fun initBar() {
        mTopBar = topbar_white
    }

    fun fillUI(){
        val desc = intent.getStringExtra("desc")
        et_desc.setText(desc)
        et_desc.setSelection(desc.length)
        val array = intent.getStringArrayListExtra("urls")
        if (array != null && array.isNotEmpty()){
            // Each incoming url becomes one picture entry in the upload fragment.
            fragment.setPicData(array.map { PicBean(null, true, it, true) }.toList())
        }
    }

    fun returnData(){
        if(loadingDialog.isShowing){
            loadingDialog.hide()
        }
        val text = et_desc.text.toString().trim()
        // The text is checked after trimming, so a description of only spaces counts as empty
        // unless there are pictures.
        if (text.isEmpty() && fragment.getPicData().isNullOrEmpty()) {
            ToastUtil.showToast("描述内容或者图片至少填写一项")
        } else if (text.isNotEmpty() && EmojiParser.extractEmojis(text).size > 0) {
            ToastUtil.showToast("描述内容不支持输入表情符号")
        } else {
            val array: List<String> = if (fragment.getPicData().isNullOrEmpty()) {
                emptyList()
            } else {
                fragment.getPicData()!!.map {
                    it.url
                }
            }
            val intent = Intent()
            intent.putExtra("desc", text)
            // When there are no pictures the "urls" extra is left out, so the caller reads null
            // rather than an empty list.
            if (array.isNotEmpty()){
                intent.putStringArrayListExtra("urls", array as ArrayList<String>)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    companion object {
        fun launch(fragment: Fragment?, desc: String, desUrls:List<String>?){
            // A null fragment makes this a no-op, and the result arrives in that fragment's
            // `onActivityResult`.
            if (fragment != null){
                val intent = Intent(fragment.context, GoodDescActivity::class.java)
                intent.putExtra("desc", desc)
                intent.putStringArrayListExtra("urls", desUrls as ArrayList<String>?)
                fragment.startActivityForResult(intent, PostGoodInfoFragment.REQUEST_DESC)
            }
        }
    }

    override fun getBarTitle(): String {
        return "商品描述"
    }

    override fun getLayoutId(): Int = R.layout.activity_good_desc
}
