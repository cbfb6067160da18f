/*
 * Process-wide singleton holding five user strings, plus login, password and payment flags,
 * persisted to a file named confName under the app root path. writeUserInfo saves only when all
 * five strings are non-empty and then creates hidden marker files next to it. readUserInfo loads
 * the data only when one of those markers exists, checks the MAC, and fills MAC and SN from device
 * identifiers when either is empty. For two device types the data goes through CYUtil instead of
 * the newline-separated file. confName must be set before either call.
 */
package com.rendara.data;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.utils.CYUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import java.io.File;
import java.util.Arrays;

public class UsrInfo {
	public static UsrInfo ins;
	/**
	 * Sets both the array length and every loop bound over it.
	 */
	public final int USR_INFO_NUM = 5;
	/**
	 * Indexes are 0 ID, 1 PS, 2 MAC, 3 SN, 4 TOKEN; the array starts as five empty strings.
	 */
	public String[] usrInfos = new String[USR_INFO_NUM];
	public boolean isNeedPS;
	public boolean isLoginOk;
	public boolean needPay;
	public String confName;
	public static final String TAG = UsrInfo.class.getSimpleName();
	public String expire;
	public String msgStr;
	public String needCheckPackageInfoForUpdate;
	public long expireTimeStamp;
	
	public UsrInfo() 
	{
		Arrays.fill(usrInfos, "");
	}
	
	/**
	 * Creates the instance lazily and takes the lock only while it is still null.
	 */
	public static UsrInfo Ins()
	{
		if(ins == null)
		{
			synchronized (UsrInfo.class) {
				if(ins == null)
					ins = new UsrInfo();
			}
		}
		
		return ins;
	}
	
	public String getConfName() {
		return confName;
	}
	public String getExpire() {
		return expire;
	}

	public long getExpireTimeStamp() {
		return expireTimeStamp;
	}

	public String getMsgStr() {
		return msgStr;
	}
	
	public String getNeedCheckPackageInfoForUpdate() {
		return needCheckPackageInfoForUpdate;
	}
	
	public String getUsrID()
	{
		return usrInfos[0];
	}
	
	public String getUsrMAC()
	{
		return usrInfos[2];
	}
	
	public String getUsrPS()
	{
		return usrInfos[1];
	}
	
	public String getUsrSN()
	{
		return usrInfos[3];
	}
	
	public String getUsrTOKEN()
	{
		return usrInfos[4];
	}
	
	/**
	 * Returns false if any of the five entries is null or empty; for example, an empty token gives
	 * false, and writeUserInfo then does nothing.
	 */
	public boolean isInfoOK()
	{
		String str = null;
		
		for(int n = 0; n < USR_INFO_NUM; ++n)
		{
			str = usrInfos[n];
			if(TextUtils.isEmpty(str))
				return false;
		}
		
		return true;
	}
	
	public boolean isLoginOk() {
		return isLoginOk;
	}
	
	public boolean isNeedPS() {
		return isNeedPS;
	}

	public boolean isNeedPay() {
		return needPay;
	}
	
	@SuppressWarnings("ResultOfMethodCallIgnored")
	public void readUserInfo(Context context)
	{
		if(TextUtils.isEmpty(confName) || context == null) {
			return;
		}
		
		int dev = Dev.Ins().getDevType();
		StringBuilder sb = new StringBuilder();
		
		try
		{
			sb.append(Utils.getRootPath(context)).append(File.separator);
			// Marks the end of "root/" so that both marker names can be built by cutting back to
			// this point.
			int len = sb.length();
			sb.append(confName);
			
			String usrFilePath = sb.toString();
			boolean isExistInfo = false;
			String enF = Utils.enF(usrFilePath);
			
			boolean exist = false;
			
			// the stored info is only read when one of its hidden marker files exists
			if(!TextUtils.isEmpty(enF)) {
				sb.setLength(len);
				sb.append(".").append(enF);
				exist = new File(sb.toString()).exists();
				isExistInfo = exist;
			}
			
			File f = new File(usrFilePath);
			if(!exist) {
				sb.setLength(len);
				// File.lastModified returns 0 for a missing file, so this then checks for ".0".
				sb.append(".").append(f.lastModified());
				exist = new File(sb.toString()).exists();
				isExistInfo = exist;
			}
			
			if(isExistInfo) {
				if(dev == 17177173 || dev == 17177172) {
					CYUtil.in(context);
				} else {
					String info = Utils.getFileContentForPath(usrFilePath);
					if(!TextUtils.isEmpty(info)) {
						// A file written by writeUserInfo splits into exactly five lines, because
						// trailing empty pieces are dropped. Fewer lines leave the remaining
						// entries unchanged, and more than five overflow the array, which the
						// catch turns into a reset.
						String[] infos = info.split("\n");
						int n = 0, infosLen = infos.length;
						
						for(; n < infosLen; ++n) {
							usrInfos[n] = infos[n];
						}
					}
				}
				
				String mac = getUsrMAC();
				if(!TextUtils.isEmpty(mac)) {
					if(Utils.jyMac(mac) || Utils.jyMacLong(mac)) {
						MLog.d(TAG, "mac is ok");
					} else {
						MLog.d(TAG, "mac is err");
						// A null MAC makes the check below fill it in again from the device.
						setUsrMAC(null);	
					}
				}
			}
		}catch(Exception e) {
			// Any failure wipes all five entries and the three flags.
			e.printStackTrace();
			reset();
		}
		
		// The fill-in runs when either MAC or SN is empty, and it replaces the MAC even if only
		// the SN was missing.
		if(!TextUtils.isEmpty(getUsrMAC()) && !TextUtils.isEmpty(getUsrSN())) {
			return;
		}
		
		String pkgn = context.getPackageName();
		
		// For this device type the MAC slot gets the OEM id and SN copies it, except for one
		// package name where CYUtil.nsG is called instead.
		if(dev == 18188181) {
			usrInfos[2] = Utils.getOemID(context);
			if(pkgn.equals("com.GuavaTv")) {
				CYUtil.nsG();
			} else {
				usrInfos[3] = getUsrMAC();
			}
		} else if(dev == 17177172 || dev == 17177173) {
			usrInfos[2] = Utils.getOemID(context);
			CYUtil.nsG();
		} else {
			usrInfos[2] = Utils.getDevID(context);
			usrInfos[3] = getUsrMAC();
		}
	}
	
	/**
	 * Clears only the five strings and the three flags; confName, expire, msgStr and the timestamp
	 * keep their values.
	 */
	public void reset()
	{
		Arrays.fill(usrInfos, "");
		isNeedPS = false;
		needPay = false;
		isLoginOk = false;
	}
	
	public void setConfName(String confName) {
		this.confName = confName;
	}
	
	public void setExpire(String expire) {
		this.expire = expire;
	}

	public void setExpireTimeStamp(long expireTimeStamp) {
		this.expireTimeStamp = expireTimeStamp;
	}

	public void setLoginOk(boolean isLoginOk) {
		this.isLoginOk = isLoginOk;
	}

	public void setMsgStr(String msgStr) {
		this.msgStr = msgStr;
	}
	
	public void setNeedCheckPackageInfoForUpdate(String needCheckPackageInfoForUpdate) {
		this.needCheckPackageInfoForUpdate = needCheckPackageInfoForUpdate;
	}

	public void setNeedPS(boolean isNeedPS) {
		this.isNeedPS = isNeedPS;
	}
	
	public void setNeedPay(boolean needPay) {
		this.needPay = needPay;
	}
	
	public void setUsrID(String id)
	{
		usrInfos[0] = id;
	}
	
	public void setUsrMAC(String mac)
	{
		usrInfos[2] = mac;
	}
	
	public void setUsrPS(String ps)
	{
		usrInfos[1] = ps;
	}
	
	public void setUsrSN(String sn)
	{
		usrInfos[3] = sn;
	}
	
	public void setUsrTOKEN(String token)
	{
		usrInfos[4] = token;
	}
	
	public void writeUserInfo(Context context)
	{
		if(TextUtils.isEmpty(confName) || context == null || isInfoOK() == false) {
			return;
		}
		
		boolean isSaveSucces = false;
		StringBuilder sb = new StringBuilder();
		File f = new File(Utils.getRootPath(context), confName);
		
		// Removes the old file first, so a failed save leaves no file behind.
		if(f.exists()) {
			f.delete();
		}
		
		int dev = Dev.Ins().getDevType();
		
		if(dev == 17177173 || dev == 17177172) {
			isSaveSucces = CYUtil.out(context);
		} else {
			sb.setLength(0);
			
			for(int n = 0, len = USR_INFO_NUM; n < len; ++n) {
				// One line per entry, each ending in "\n", which readUserInfo's split reverses.
				sb.append(usrInfos[n]).append("\n");
			}
			
			isSaveSucces = Utils.saveFileContentForPath(String.format("%s/%s", Utils.getRootPath(context), confName), sb.toString());
		}
		
		// Marker files are created only after a successful save.
		if(isSaveSucces == false) {
			return;
		}
		
		String enF = Utils.enF(f.getAbsolutePath());
		
		if(TextUtils.isEmpty(enF)) {
			return;
		}
		
		// create the hidden marker files that readUserInfo looks for
		sb.setLength(0);
		sb.append(Utils.getRootPath(context)).append(File.separator);
		sb.append(".");
		// The second marker is named from the info file's lastModified time, as readUserInfo looks for it.
		int len = sb.length();
		sb.append(enF);
		File tmp = new File(sb.toString());
		
		if(!tmp.exists()) {
			try {
				// A failed create is ignored, and readUserInfo then finds no marker.
				tmp.createNewFile();
			} catch (Exception e) {
			}
		}
		
		sb.setLength(len);
		// Read after the save, so the name matches what readUserInfo builds from the current file.
		sb.append(f.lastModified());
		tmp = new File(sb.toString());
		
		if(!tmp.exists()) {
			try {
				tmp.createNewFile();
			} catch (Exception e) {
			}
		}
	}
}
