/*
 * Keeps a master and a backup domain for each of three groups in the shared HBSystemInfo settings.
 * It picks a group from a host number and code, reads the current master, swaps master with
 * backup, or replaces one stored domain. Every method is static and writes straight into
 * HBSystemInfo, so a swap or replace is seen by every later lookup.
 */
package com.elneren.services.http;

import com.elneren.db.conf.HBSystemInfo;

/**
 * 域名管理类
 */
public class DomainManager {
	
	/**d域**/
	public static final String DGROUP = "d";
	/**v域**/
	public static final String VGROUP = "v";
	/**c域**/
	public static final String CGROUP = "c";
	
	/**
	 * 根据域名返回MastDomain
	 * @param groupFlag
	 * @return
	 */
	public static String getMastDomainByGroup(String groupFlag){
		if(DGROUP.equals(groupFlag)){
			return HBSystemInfo.getDmastdomain();
		} else if(VGROUP.equals(groupFlag)){
			return HBSystemInfo.getVmastdomain();
		} else if(CGROUP.equals(groupFlag)){
			return HBSystemInfo.getCmastdomain();
		} else{
			// Any flag other than the three constants, null included, falls back to the d group's
			// master.
			return HBSystemInfo.getDmastdomain();
		}
		
	}

	/**
	 * 更改主备
	 * @param groupFlag
	 */
	public static void changeDomain(String groupFlag){
		// The old master is held in domain before being overwritten, so the two values trade
		// places; an unknown flag changes nothing.
		String domain = "",backDomain = "";
		if(DGROUP.equals(groupFlag)){
			domain = HBSystemInfo.getDmastdomain();
			backDomain = HBSystemInfo.getDslavedomain();
			
			HBSystemInfo.setDmastdomain(backDomain);
			HBSystemInfo.setDslavedomain(domain);
		} else if(VGROUP.equals(groupFlag)){
			domain = HBSystemInfo.getVmastdomain();
			backDomain = HBSystemInfo.getVslavedomain();
			
			HBSystemInfo.setVmastdomain(backDomain);
			HBSystemInfo.setVslavedomain(domain);
			
		} else if(CGROUP.equals(groupFlag)){
			domain = HBSystemInfo.getCmastdomain();
			backDomain = HBSystemInfo.getCslavedomain();
			
			HBSystemInfo.setCmastdomain(backDomain);
			HBSystemInfo.setCslavedomain(domain);
		}
		
	}

	
	/**
	 * 根据host名返回所属域名
	 * @param hostID
	 * @return
	 */
	public static String getGroupFlag(int hostID,String cd){
		// Host 5 yields VGROUP for every cd. Host 6 yields CGROUP only for cd "0004" or "0005" and
		// VGROUP otherwise. Hosts 7 to 14 yield VGROUP, and any other number yields DGROUP. For
		// hosts 5 and 6, cd must not be null because equals is called on it.
		switch (hostID) {
		case 5:
			if(cd.equals("0001")||cd.equals("0002")){
				return VGROUP;
			}
			return VGROUP;
		case 6:
			if(cd.equals("0004")||cd.equals("0005")){
				return CGROUP;
			}
			return VGROUP;
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			return VGROUP;
		default:
			return DGROUP;
		}
	}

	/**
	 * 更新域名
	 * @param oldDomain
	 * @param newDomain
	 * @param group
	 * @param zbFlag
	 * @return
	 */
	public static boolean replaceDomain(String oldDomain,String newDomain,String group,String zbFlag){
		
		// A null or empty old, new or group value returns false without touching any setting.
		if(oldDomain == null || "".equals(oldDomain)){
			return false;
		} 
		
		if(newDomain == null || "".equals(newDomain)){
			return false;
		} 
		
		if(group == null || "".equals(group)){
			return false;
		} 
		// The master is compared first, so if master and backup hold the same value only the
		// master is replaced. An unknown group, or an oldDomain matching neither value, reaches
		// the final false.
		if(DGROUP.equals(group)){
			if(HBSystemInfo.getDmastdomain().equals(oldDomain)){
				if(newDomain != null && !newDomain.equals("")){
					HBSystemInfo.setDmastdomain(newDomain);
					return true;
				}
			} else if(HBSystemInfo.getDslavedomain().equals(oldDomain)){
				if(newDomain != null && !newDomain.equals("")){
					HBSystemInfo.setDslavedomain(newDomain);
					return true;
				}
			}
		} else if(VGROUP.equals(group)){
			if(HBSystemInfo.getVmastdomain().equals(oldDomain)){
				if(newDomain != null && !newDomain.equals("")){
					HBSystemInfo.setVmastdomain(newDomain);
					return true;
				}
			} else if(HBSystemInfo.getVslavedomain().equals(oldDomain)){
				if(newDomain != null && !newDomain.equals("")){
					HBSystemInfo.setVslavedomain(newDomain);
					return true;
				}
			}
		} else if(CGROUP.equals(group)){
			if(HBSystemInfo.getCmastdomain().equals(oldDomain)){
				if(newDomain != null && !newDomain.equals("")){
					HBSystemInfo.setCmastdomain(newDomain);
					return true;
				}
			} else if(HBSystemInfo.getCslavedomain().equals(oldDomain)){
				if(newDomain != null && !newDomain.equals("")){
					HBSystemInfo.setCslavedomain(newDomain);
					return true;
				}
			}
		}
		return false;
	}
}
