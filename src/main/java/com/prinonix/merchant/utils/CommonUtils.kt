/*
 * Shared helpers for the merchant app: exact decimal arithmetic on doubles, image compression and
 * upload, error-to-toast mapping, URL and date string reshaping, input validation and small UI
 * builders. Most functions are independent and take everything they need as arguments. The image
 * URL helpers all go through getImageBaseUrl, which cuts a URL after its extension before a
 * processing suffix is added. Network work returns or subscribes RxJava streams that deliver on
 * the Android main thread.
 */
@file:JvmName("CommonUtils")

package com.prinonix.merchant.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.support.v4.app.Fragment
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.hjq.toast.ToastUtils
import com.prinonix.merchant.R
import com.prinonix.merchant.network.ApiServices
import com.nanchen.compresshelper.CompressHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.ApiException
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.toolslib.FileUtils
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.math.BigDecimal
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.EnumSet
import java.util.concurrent.TimeoutException
import java.util.regex.Pattern

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.HttpException

/**
 * Each double goes through its decimal string form, so 0.1 + 0.2 gives 0.3 rather than
 * 0.30000000000000004; the next two helpers work the same way.
 */
fun add2(num1: Double, num2: Double): Double {
    return (BigDecimal(num1.toString()).add(BigDecimal(num2.toString()))).toDouble()
}

fun subtract2(num1: Double, num2: Double): Double {
    return (BigDecimal(num1.toString()).subtract(BigDecimal(num2.toString()))).toDouble()
}

fun multiply2(num1: Double, num2: Double): Double {
    return (BigDecimal(num1.toString()).multiply(BigDecimal(num2.toString()))).toDouble()
}

fun divide2(num1: Double, num2: Double): Double {
    // The quotient is rounded half up to 2 decimal places: 10 / 3 gives 3.33 and 2 / 3 gives 0.67.
    // A zero divisor makes BigDecimal throw ArithmeticException.
    return (BigDecimal(num1.toString()).divide(BigDecimal(num2.toString()), 2, BigDecimal.ROUND_HALF_UP)).toDouble()
}

fun compressImage(context: Context, file: File, isCompressSize: Boolean = false, highQuality: Boolean = false): File {
    // A timestamped name keeps repeated compressions from sharing an output name.
    val fileName = "acmem_${System.currentTimeMillis()}"
    val builder = CompressHelper.Builder(context).setFileName(fileName)
    if (highQuality) {
        builder.setQuality(100)
    } else {
        // Files under 307200 bytes (300 KB) are kept at full quality; larger ones use the
        // builder's default quality.
        if (file.length() < 1024 * 300) {
            builder.setQuality(100)
        }
    }
    if (isCompressSize) {
        val bitmap = builder.build().compressToBitmap(file)
        val compressFile = FileUtils.saveBitmap(context, bitmap)
        // If saving the bitmap yields no file, the normal file compression is used instead.
        if (compressFile != null)
            return compressFile
        else
            return builder.build().compressToFile(file)
    } else {
        return builder.build().compressToFile(file)
    }
}

/**
 * Logs the throwable, then shows one toast chosen by its type, checked in the order written.
 */
fun handleError(e: Throwable) {
    com.orhanobut.logger.Logger.d(e)
    var errorMsg = ""
    when (e) {
        is ApiException -> {
            // An ApiException with code 401 gets a fixed "login expired" message instead of the
            // server's text.
            if (e.errorCode == 401) {
                ToastUtils.show("登录失效，请重新登录")
            } else {
                ToastUtils.show(e.errorMsg)
            }
        }
        is ConnectException, is UnknownHostException -> {
            ToastUtils.show("网络异常，请检查网络或重新加载！")
        }
        is TimeoutException, is SocketTimeoutException -> {
            ToastUtils.show("网络超时，请稍后再试！")
        }
        is com.google.gson.JsonSyntaxException -> {
            ToastUtils.show("数据解析异常！")
        }
        is HttpException -> {
            // Only these five status codes have a message; any other code yields an empty string.
            errorMsg = when (e.code()) {
                HttpURLConnection.HTTP_BAD_REQUEST -> "请求的地址不存在或者包含不支持的参数!"
                HttpURLConnection.HTTP_UNAUTHORIZED -> "未授权!"
                HttpURLConnection.HTTP_FORBIDDEN -> "被禁止访问!"
                HttpURLConnection.HTTP_NOT_FOUND -> "请求的资源不存在!"
                HttpURLConnection.HTTP_INTERNAL_ERROR -> "内部错误！"
                else -> ""
            }
            ToastUtils.show(errorMsg)
        }
        else -> {
            errorMsg = "服务器异常！"
            ToastUtils.show("服务器异常！")
        }
    }
    // errorMsg is only set in the HttpException and fallback branches, so the other cases log an
    // empty message.
    com.orhanobut.logger.Logger.e("$e,$errorMsg")
}

fun <T> subscribeIo(any: T, observer: BaseObserver<T>) {
    // just() holds the value already computed by the caller; the observer's callbacks run on the
    // main thread.
    io.reactivex.Observable.just(any).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
}

fun <T> subscribeNewThread(any: T, observer: BaseObserver<T>) {
    // Same as subscribeIo, but the subscription runs on a newly created thread.
    Observable.just(any).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
}

fun formatMoney(value: Double?): String {
    // Null shows as "0.00"; other values are rounded to two decimals, so 3.456 gives "3.46".
    return if (value == null) "0.00"
    else String.format("%.2f", value)
}

fun uploadFile(file: File): Observable<BaseBean<JSONObject>> {
    // The file becomes one multipart part named "files" that carries the file's own name.
    val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
    val body = MultipartBody.Part.createFormData("files", file.name, requestFile)
    return ApiServices().merchantService.uploadShopsPic( body)
}

fun getImageBaseUrl(url: String?): String {
    if (url.isNullOrEmpty()) return ""
    // The first extension found in the order jpg, png, gif, jpeg sets the cut point, so
    // "a/b.png?x=1" becomes "a/b.png". A URL with none of them is returned whole.
    val endIndex = when {
        url.indexOf(".jpg") != -1 -> url.indexOf(".jpg") + 4
        url.indexOf(".png") != -1 -> url.indexOf(".png") + 4
        url.indexOf(".gif") != -1 -> url.indexOf(".gif") + 4
        url.indexOf(".jpeg") != -1 -> url.indexOf(".jpeg") + 5
        else -> -1
    }
    return if (endIndex != -1) {
        url.substring(0, endIndex)
    } else url
}

fun getImageUrl200(url: String?): String {
    if (url.isNullOrEmpty()) return ""
    val baseUrl = getImageBaseUrl(url)
    // Appends an image-processing query to the bare URL; an unrecognised extension keeps the URL.
    return if (baseUrl.isEmpty()) "" else "$baseUrl?imageView2/2/h/200"
}

/**
 * Same as getImageUrl200, with a height of 1000 in the query.
 */
fun getImageUrl1000(url: String?): String {
    if (url.isNullOrEmpty()) return ""
    val baseUrl = getImageBaseUrl(url)
    return if (baseUrl.isEmpty()) "" else "$baseUrl?imageView2/2/h/1000"
}

/**
 * Adds the "imageslim" query to the URL cut after its extension.
 */
fun getSlimImageUrl(url: String?): String {
    if (url.isNullOrEmpty()) return ""
    val baseUrl = getImageBaseUrl(url)
    return if (baseUrl.isEmpty()) "" else "$baseUrl?imageslim"
}

fun formatDate(time: String): String {
    if (time.isEmpty()) return ""
    // The long-term marker maps to the same far-future sentinel that parseDateRange uses.
    if (time == "长期") return "9999-01-01"
    return try {
        // 年 and 月 become "-" and 日 is dropped, so "2031年08月15日" gives "2031-08-15".
        time.replace("年", "-")
            .replace("月", "-")
            .replace("日", "")
    } catch (e: Exception) {
        ""
    }
}

/**
 * Splits "start-end" at the first "-" and turns dots into dashes in both parts; a long-term end
 * becomes the far-future sentinel.
 */
fun parseDateRange(time: String) : Array<String> {
    if (time.isEmpty()) return arrayOf()
    return try {
        // With no "-", indexOf gives -1, substring throws, and the catch returns an empty array.
        val index = time.indexOf("-")
        val startTime = time.substring(0, index).replace(".", "-")
        // lastIndex + 1 is the string length, so the end part is everything after the first "-".
        var endTime = time.substring(index + 1, time.lastIndex + 1)
        endTime = if (endTime == "长期") "9999-01-01" else endTime.replace(".", "-")
        arrayOf(startTime, endTime)
    } catch (e: Exception) {
        arrayOf()
    }
}

fun setButtonColors(button: QMUIRoundButton, strokeColorStateList: ColorStateList?, fillColorStateList: ColorStateList?) {
    // The cast throws ClassCastException if the button's background is not a QMUI round drawable.
    val drawable = button.background as QMUIRoundButtonDrawable
    drawable.setBgData(fillColorStateList)
    // Stroke width is 1 dp converted to pixels for the current screen.
    drawable.setStrokeData(com.qmuiteam.qmui.util.QMUIDisplayHelper.dpToPx(1), strokeColorStateList)
}

fun showToast(context: Context, text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
    // Null or empty text shows no toast at all.
    if (text == null || text.toString().isEmpty()) return
    ToastUtils.show(text.toString())
}

/**
 * The chosen images come back to the activity's result callback under requestCode; camera captures
 * use the FileProvider authority given here.
 */
fun openImagePicker(activity: Activity, maxSelectable: Int, requestCode: Int) {
    Matisse.from(activity)
            .choose(EnumSet.of( MimeType.JPEG, MimeType.GIF, MimeType.PNG, MimeType.BMP))//图片类型
            .theme(R.style.Matisse_Zhihu)//主题
            .countable(true)
            .capture(true)
            .captureStrategy(CaptureStrategy(true, "com.prinonix.merchant.FileProvider"))  //存储到哪里
            .maxSelectable(maxSelectable)
            .gridExpectedSize(activity.resources.getDimensionPixelSize(R.dimen.dp_120))
            .restrictOrientation(  ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//屏幕方向
            .thumbnailScale(0.85f)//缩放比例
            .imageEngine(GlideImageEngine())//图片加载方式
            .forResult(requestCode)//请求码
}

/**
 * Same picker settings as the Activity version, with the result delivered to the fragment.
 */
fun openImagePicker(fragment: Fragment, maxSelectable: Int, requestCode: Int) {
    Matisse.from(fragment)
            .choose(EnumSet.of( MimeType.JPEG, MimeType.GIF, MimeType.PNG, MimeType.BMP))//图片类型
            .theme(R.style.Matisse_Zhihu)//主题
            .countable(true)
            .capture(true)
            .captureStrategy(CaptureStrategy(true, "com.prinonix.merchant.FileProvider"))  //存储到哪里
            .maxSelectable(maxSelectable)
            .gridExpectedSize(fragment.resources.getDimensionPixelSize(R.dimen.dp_120))
            .restrictOrientation(  ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//屏幕方向
            .thumbnailScale(0.85f)//缩放比例
            .imageEngine(GlideImageEngine())//图片加载方式
            .forResult(requestCode)//请求码
}

/**
 *  设置texthint的文字大小
 */
fun setHintWithSize(editText: EditText, hint: String, size: Int) {
    val ss = SpannableString(hint)//定义hint的值
    val ass = AbsoluteSizeSpan(size, true)//设置字体大小 true表示单位是sp
    ss.setSpan(ass, 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    editText.hint = SpannedString(ss)
}

/**
 * 获取整数部分
 */
fun getIntegerPart(amount: String): String {
    // "12.50" gives "12", ".5" gives "", and "12" is returned unchanged.
    val dotIndex = amount.indexOf(".")
    return if (dotIndex != -1) {//有小数点
        amount.substring(0, dotIndex)
    } else {//没有小数点
        amount
    }
}

fun getLoadingRequestOptions(): com.bumptech.glide.request.RequestOptions {
    // The same loading image is used while loading and when loading fails.
    return com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.pic_loading).error(R.drawable.pic_loading)
}

fun getAvatarRequestOptions(): com.bumptech.glide.request.RequestOptions {
    return com.bumptech.glide.request.RequestOptions()
        .circleCrop()
        .placeholder(R.drawable.head_touxiang_btn_normal)
        .error(R.drawable.head_touxiang_btn_normal)
}

/**
 * Allows only ASCII letters, digits and CJK ideographs in U+4E00..U+9FA5. The pattern is anchored
 * and uses *, so an empty string counts as valid.
 */
fun isValidName(text: String): Boolean {
    if (text.contains(" ")) return false
    val expr = "^[a-zA-Z0-9\u4E00-\u9FA5]*$"
    return Regex(expr).containsMatchIn(text)
}

fun isPhoneNumber(text: String): Boolean {
    // Only an 11-character string that starts with "1" and is all digits passes.
    if (text.length != 11 || !text.startsWith("1")) return false
    val expr = "^[0-9]*$"
    return Regex(expr).containsMatchIn(text)
}

/**
 * 高亮显示匹配的子字符串
 */
fun highlightMatches(original: String, subString: String, color: Int): CharSequence {
    // If either string is empty, the result is empty text, not the original.
    return if (original.isEmpty() || subString.isEmpty()) {
        ""
    } else {
        val spannable = SpannableString(original)
        // The substring is quoted, so characters such as "." or "(" match as literal text.
        val pattern = Pattern.compile(Pattern.quote(subString))
        val matcher = pattern.matcher(spannable)
        while (matcher.find()) {
            // Each match gets its own span, so every match stays highlighted.
            spannable.setSpan(ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        spannable
    }
}

//创建xml中自定义的圆角矩形；
fun createRoundDrawable(radiusArray: FloatArray, color: Int): GradientDrawable {
    // cornerRadii takes eight values, an x and y radius for each corner, starting top-left and
    // going clockwise.
    val bg = GradientDrawable()
    bg.cornerRadii = radiusArray
    //颜色填充：
    bg.setColor(color)
    //外边框：
    bg.setStroke(0, 0)
    return bg
}
