/*
 * Keeps the accounts saved for user switching in a single CONFIG_INFO preferences entry,
 * serialized as JSON, AES-encrypted and Base64-encoded. Each change reads the whole list through
 * getAllUsers, edits it in memory, removes the entry and writes the full list back through
 * saveAllUsers. Errors thrown while reading are logged, reported to crash reporting and turned
 * into an empty list.
 */
package com.prinonix.merchant.session

import android.util.Base64
import com.alibaba.fastjson.JSON
import com.prinonix.merchant.R
import com.prinonix.merchant.model.SwitchUserBean
import com.tencent.bugly.crashreport.CrashReport
import com.raldaro.toolslib.BaseApplication
import com.raldaro.toolslib.PrefsUtil
import com.orhanobut.logger.Logger
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * 多账号 本地加密保存
 */
class MultiAccountManager
{
	companion object
	{
		/**
		 * 固定salt
		 */
		private const val salt: String = "YOUR_SALT_"
		/**
		 * 密钥算法
		 */
		private const val KEY_ALGORITHM: String = "AES"
		private const val ALGORITHM_TRANSFORM: String = "AES/CBC/PKCS5PADDING"
	}

	// The key is the UTF-8 bytes of the key string, so their length must be 16, 24 or 32 or init
	// throws. Exceptions go to the caller.
	@Throws(Exception::class)
	private fun decryptBytes(key: String, bytes: ByteArray): ByteArray
	{
		// 生成秘钥
		val k = SecretKeySpec(key.toByteArray(Charsets.UTF_8), KEY_ALGORITHM)
		// 获取密码器对象
		val cipher = Cipher.getInstance(KEY_ALGORITHM)
		//为密码器对象指定密钥
		cipher.init(Cipher.DECRYPT_MODE, k)
		// 指定解密的字节数组
		val result = cipher.doFinal(bytes)
		return result
	}

	// Null or empty input returns "" without decrypting. Any Base64 or cipher failure is logged
	// and returns null. String(ByteArray) decodes as UTF-8, matching encryptBytes.
	private fun decryptString(s: String?): String?
	{
		if (s.isNullOrEmpty()) return ""
		return try
		{
			val bytes = Base64.decode(s, Base64.DEFAULT)
			val dBytes = decryptBytes(key, bytes)
			String(dBytes)
		}
		catch (e: Exception)
		{
			Logger.d(e)
			null
		}
	}

	// Rebuilt from a string resource on every access. Data stored under one resource value cannot
	// be decrypted after that value changes.
	private val key get() = "YOUR_KEY_PREFIX_HERE" + BaseApplication.getInstance().getString(R.string.chs)

	// Mirrors decryptString: empty input gives "" and a failure gives null. Base64.DEFAULT output
	// contains line breaks, which decoding with DEFAULT accepts.
	private fun encryptString(s: String?): String?
	{
		if (s.isNullOrEmpty()) return ""
		return try
		{
			val bytes = encryptBytes(key, s)
			String(Base64.encode(bytes, Base64.DEFAULT))
		}
		catch (e: Exception)
		{
			Logger.d(e)
			null
		}
	}

	@Throws(Exception::class)
	private fun encryptBytes(key: String, content: String): ByteArray
	{
		// 生成秘钥
		val k = SecretKeySpec(key.toByteArray(Charsets.UTF_8), KEY_ALGORITHM)
		// 获取密码器对象
		val cipher = Cipher.getInstance(KEY_ALGORITHM)
		//为密码器对象指定密钥
		cipher.init(Cipher.ENCRYPT_MODE, k)
		// 指定加密的字节数组
		val result = cipher.doFinal(content.toByteArray(Charsets.UTF_8))
		return result
	}

	/**
	 * 覆盖本地目前所有的多账号信息
	 */
	fun saveAllUsers(list: List<SwitchUserBean>)
	{
		// A failed encryption stores "", which getAllUsers reads back as no accounts.
		val value = encryptString(JSON.toJSONString(list))  ?: ""
		PrefsUtil.getInstance("CONFIG_INFO").putString("multi_user_login_info", value)
	}

	/**
	 * 将新的用户信息添加到缓存中
	 * @param accNo 用户登录的accNo
	 * @param name 用户登录的姓名
	 * @param userName 用户的账号（用于显示）
	 * @param avatar 用户的头像
	 * @param pwd 用户的密码
	 */
	fun saveUserToUsers(accNo: String, name: String, pwd: String, userName: String, avatar: String)
	{
		val allUsers = getAllUsers()
		// An entry with the same id is dropped and a new one appended, so ids stay unique and the
		// latest save moves to the end. For example, saving A into [A, B] gives [B, A'].
		var temp: SwitchUserBean ?= allUsers.firstOrNull { it.id == accNo }
		if(temp != null)
		{
			allUsers.remove(temp)
		}
		temp = SwitchUserBean(accNo, name, pwd, userName, avatar)
		allUsers.add(temp)
		removeAllUsers()
		saveAllUsers(allUsers)
	}

	fun removeAllUsers()
	{
		PrefsUtil.getInstance("CONFIG_INFO").remove("multi_user_login_info")
	}

	/**
	 * 更新登录的用户的登录名和密码
	 */
	fun updatePwdToUsers(name: String, pwd: String)
	{
		var allUsers = getAllUsers()

		// Matched by the current account number. If no entry matches, the list is written back
		// unchanged; otherwise the edited entry moves to the end.
		val currentId = AccountManager().accountNo
		val temp = allUsers.firstOrNull { it.id == currentId }
		if(temp != null)
		{
			allUsers.remove(temp)
			temp.loginName = name
			temp.pwd = pwd
			allUsers.add(temp)
		}

		removeAllUsers()
		saveAllUsers(allUsers)
	}

	/**
	 * 删除某个账号
	 */
	fun deleteUserToUsers(loginName: String)
	{
		var allUsers = getAllUsers()
		// Matched by loginName, not id, and only the first match is removed.
		var temp = allUsers.firstOrNull { it.loginName == loginName }
		if(temp != null)
		{
			allUsers.remove(temp)
		}
		removeAllUsers()
		saveAllUsers(allUsers)
	}

	// Returns a new mutable list on each call, which the callers edit and then save. A missing or
	// empty entry gives an empty list.
	fun getAllUsers(): MutableList<SwitchUserBean>
	{
		val inputString = PrefsUtil.getInstance("CONFIG_INFO").getString("multi_user_login_info")
		if (inputString.isNullOrEmpty()) return ArrayList()

		return try
		{
			JSON.parseArray(decryptString(inputString), SwitchUserBean::class.java)
		}
		catch (e: Exception)
		{
			Logger.d(e)
			CrashReport.postCatchedException(e);
			ArrayList()
		}
	}
}
