/*
 * Lookup tables for detecting which store is installed: each package name in a name array pairs
 * with the code at the same index in its code array. The hardware pair (22 entries each) and the
 * software pair (4 each) must therefore keep equal lengths and matching order.
 */
package com.belbevo.gamezone2.jarlib;

/**
 * Package names and three-digit OEM codes for the stores the lobby recognises; codes use the same
 * zero-padded form that belbeVoZoneJarlib.CheckOemAPI returns.
 */
public class OEMList {
	public static String HisenseMarket = "com.hisense.store.tv";
	public static String KonkaMarket = "com.konka.market.main";

	/**
	 * Both substrings must appear in one package name for belbeVoZoneJarlib's fallback match,
	 * which runs only when no listed package is found.
	 */
	public static String Philips_KeyWord_1 = ".philips";
	public static String Philips_KeyWord_2 = ".vstoresubclient";

	/**
	 * Searched before softwareOemName, so a hardware store wins when both kinds are installed, and
	 * the first installed entry here decides the code.
	 */
	public static String[] hardwareOemName = { "com.hisense.store.tv",     //hisense
											   "com.konka.market.main",    //konka
											   "com.konka.apkhall.game",   //konka
											   "com.letv.tvos.appstore",
											   "cn.haier.haier.tva918.vstoresubclient",
											   "cn.haier.haier.tva800.vstoresubclient",
											   "cn.haier.haier.tv6a600.vstoresubclient",
											   "cn.haier.haier.tv6a801.vstoresubclient",
											   "com.changhong.appstore", "com.skyworth.gamecenter",
											   "com.skyworth.appstore", "com.tianci.appstore",
											   "com.mipt.store.iqiyi", "com.mipt.store",
											   "com.bestv.ott.appstore", "com.belbevo.dytestingstore",
											   "com.tcl.appmarket2",
											   "com.istudio.appstore", "com.lenovo.tv.appstore",
											   "com.xiaomi.mitv.appstore", "com.xiaomi.mibox.gamecenter",
											   "com.yunos.tv.appstore"
	};

	public static String[] softwareOemName = { "com.guozi.appstore", "com.shafa.market",
											   "com.dangbeimarket", "cn.vtion.vmarket.jidinghe.vstoresubclient"
	};

	/**
	 * Index-aligned with hardwareOemName; for example, the third name maps to "033", the same code
	 * as the second.
	 */
	public static String[] hardwareOemCode = { "029", "033", "033", "048", "051", "051", "510", "510", "042",
											   "043", "043", "043", "435", "435", "032",
											   "028", "028", "058", "027", "063", "063", "064"
	};

	public static String[] softwareOemCode = { "059", "060", "061", "520"};

	// OEM codes used for lobby download updates
	public static String[] oemDownloadLobbyStringUpdate = {
			"063", "064", "000", "060", "032", "061", "048", "059", "043", "435", "051", "520"
	};

}
