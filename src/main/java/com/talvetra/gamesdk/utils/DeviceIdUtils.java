/*
 * Keeps a device identifier in two places: a SharedPreferences entry, and a file in the external
 * folder from FileUtils that holds the value encoded by Utils.L1Encrypt with key 19.
 * createDeviceId makes the identifier as a name-based UUID from ANDROID_ID, the telephony device
 * id or a Build-derived string, so deriving it again on the same device gives the same value while
 * that source is unchanged. The constructor rewrites both stores. getDeviceIdSP reads the
 * preference first and falls back to the file, while getDeviceIdFile reads the file first and
 * falls back to the preference path. Each fallback writes what it found back to the preference.
 */
package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talvetra.gamesdk.log.MoMoLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 获取deviceId
 *
 */
public class DeviceIdUtils {
	
	/**
	 * Name of the external file that holds the encoded id; it is also passed with sp_file_name to
	 * SharedPreferencesUtil for the preference copy.
	 */
	private static final String device_file_name="xxxo";//用来读取，deviceid文件
	/**
	 * Passed to SharedPreferencesUtil for the preference copy. The constructor also deletes an
	 * external file of this name if one exists.
	 */
	private static final String sp_file_name="xxxa";//保存拿到的deviceId
	/**
	 * L1Encrypt and L1Decrypt must get the same key for the file to read back what was written.
	 */
	private static final int encrypt_key = 19; // 加密key
	private Context mContext=null;

	/**
	 * Rewrites both stores with a freshly derived id each time an instance is built, so a stored
	 * value survives only if createDeviceId reproduces it. The file step is skipped when external
	 * storage is not writable.
	 */
	public DeviceIdUtils(Context context) {
		mContext=context;		
		File outFile=FileUtils.getExternalFileDir();
		if(outFile!=null){
			File file=new File(outFile, sp_file_name);
			if(file.exists()){
				file.delete();
				saveDeviceIdFile(createDeviceId());
			}else{			
				saveDeviceIdFile(createDeviceId());
			}			
		}
		saveDeviceIdSP(createDeviceId());
	}

	/**
	 * 获取已保存的deviceId
	 * 
	 * @return
	 */
	private String getDeviceId() {
		// Reads the preference copy first. When it is empty, decrypts the file copy, and when that
		// is empty too, derives a new id. In every case the result is written back to the
		// preference, so the next call finds it there.
		String deviceId=SharedPreferencesUtil.getStringValueOfFile(mContext, sp_file_name, "", device_file_name);
		if(StringUtils.isEmpty(deviceId)){
			deviceId=getSavedDeviceIdFile();
			deviceId= Utils.L1Decrypt(deviceId, encrypt_key);
			if(StringUtils.isEmpty(deviceId)){
				deviceId=createDeviceId();
				saveDeviceIdSP(deviceId);
			}else{
				saveDeviceIdSP(deviceId);
			}
		}
		return deviceId;
		
	}

	/**
	 * 使用file,获取deviceid
	 * @return
	 */
	public String getDeviceIdFile() {
		// Reads the file copy first and decrypts it with the same key. An empty result falls back
		// to getDeviceIdSP, which checks the preference, then the file again, then derives a new
		// id.
		String fileId = getSavedDeviceIdFile();
		MoMoLog.i("获取deviceId后，调用解密方法" + fileId);
		if (StringUtils.isEmpty(fileId)) {
			fileId = "";
		}else {
			fileId = Utils.L1Decrypt(fileId, encrypt_key);
		}
		MoMoLog.i("file id===" + fileId);
		if (StringUtils.isEmpty(fileId)) {
			fileId = getDeviceIdSP();
		}
		return fileId;
	}
	

	/**
	 * 使用sp,获取deviceid
	 * @return
	 */
    public String getDeviceIdSP() {
    	
		return getDeviceId();
	}

    /**
     * 保存deviceId到sp
     * @param deviceId
     */
	private void saveDeviceIdSP(String deviceId) {
		 SharedPreferencesUtil.saveValueTOFile(mContext, sp_file_name, deviceId, device_file_name);
	}

	/**
	 * 保存deviceid
	 * @param deviceId
	 */
	private void saveDeviceIdFile(String deviceId){
		// Writes the encoded id, replacing any earlier content. With no writable external storage
		// nothing is written, and write errors are only printed.
		MoMoLog.i("saveDeviceIdFile =======");
		File outFile=FileUtils.getExternalFileDir();
		 if(outFile!=null){
			 File file=new File(outFile, device_file_name);
			 try {
				FileUtils.writeStr(file, Utils.L1Encrypt(deviceId, encrypt_key));
			} catch (IOException e) {
				e.printStackTrace();
			}
		 }
	}
	
	/**
	 * 获取之前保存的文件，含deviceid
	 * @return
	 */
	private String getSavedDeviceIdFile() {
		File outFile = FileUtils.getExternalFileDir();
		String str = "";
		if (outFile != null) {
			
			File file = new File(outFile, device_file_name);
			try {
				MoMoLog.i("获取之前str+ " + file.getPath());
				str = FileUtils.readStr(file);
				MoMoLog.i(str + "  str+ " + file.getPath());
				// Only an empty result or a string of exactly 72 characters is returned as it is;
				// any other length counts as unusable.
				if (StringUtils.isEmpty(str)||str.length()==72) {
					return str;
				}
				// An unusable file is replaced by a newly derived id, and its encoded form is
				// returned so callers can decrypt it like a value that was read.
				file.delete();
				String deviceId = createDeviceId();
				saveDeviceIdFile(deviceId);
				str = Utils.L1Encrypt(deviceId, encrypt_key);
			} catch (IOException e) {
				// A read failure leaves str as "", which callers treat like a missing file.
				MoMoLog.i("IOException");
				e.printStackTrace();
			}
		}
		return str;
	}
	
	/**
	 * @return CIDString 一个基于android系统的board，brand，cpu，device，display等属性生成的一个id
	 * 
	 */
	private String getUuid() {

		// Each term is one digit, the length of a Build field mod 10, appended after "1602"
		// because the left operand is already a String. A 7-character BOARD adds 7 and a
		// 12-character one adds 2, so the result is 17 characters long.
		String m_szDevIDShort = "1602"
				+ Build.BOARD.length() % 10
				+ Build.BRAND.length() % 10
				+ Build.CPU_ABI.length() % 10
				+ Build.DEVICE.length() % 10
				+ Build.DISPLAY.length() % 10
				+ Build.HOST.length() % 10
				+ Build.ID.length() % 10
				+ Build.MANUFACTURER.length() % 10
				+ Build.MODEL.length() % 10
				+ Build.PRODUCT.length() % 10
				+ Build.TAGS.length() % 10
				+ Build.TYPE.length() % 10
				+ Build.USER.length() % 10;

		m_szDevIDShort = StringUtils.isEmpty(m_szDevIDShort)?"":m_szDevIDShort;

		return m_szDevIDShort;
	}

	/**
	 * 生成deviceid
	 * @return
	 */
	private String createDeviceId() {
		// 需要权限 android.permission.READ_PHONE_STATE
		String androidId = Settings.Secure.getString(
				mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID uuid = null;
		MoMoLog.i("androidId======" + androidId);
		try {
			// Sources are tried in this order: ANDROID_ID unless it is empty or equal to the
			// excluded value, then the telephony device id, then the Build-derived string, and
			// only then a random UUID.
			if (!StringUtils.isEmpty(androidId)
					&& !"9774d56d682e549c".equals(androidId)) { // androidId有可能是空
				// nameUUIDFromBytes is deterministic, so the same source bytes always yield the
				// same 36-character UUID text.
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
			} else {
				final String deviceId = ((TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				MoMoLog.i("deviceId======" + deviceId);
				if (!StringUtils.isEmpty(deviceId)) {
					uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("UTF-8"));
				} else {
					String uid = getUuid();
					MoMoLog.i("uid=====" + uid);
					if (!StringUtils.isEmpty(uid)) {

						uuid = UUID.nameUUIDFromBytes(uid.getBytes("UTF-8"));
					} else {
						uuid = UUID.randomUUID();
					}

				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		return uuid.toString();
	}
}
