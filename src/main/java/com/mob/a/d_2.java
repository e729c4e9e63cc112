/*
 * Builds a map from names to the b_2 instances among a fixed set of component classes. Each class
 * is instantiated in turn and kept if it is a b_2. It is then keyed by the first name in c_2.a
 * that equals its a() value.
 */
package com.mob.a;

import com.mob.commons.ANALYSDK;
import com.mob.commons.BBSSDK;
import com.mob.commons.CMSSDK;
import com.mob.commons.MOBAPI;
import com.mob.commons.MOBIM;
import com.mob.commons.MOBLINK;
import com.mob.commons.MOBPUSH;
import com.mob.commons.PAYSDK;
import com.mob.commons.SHAREREC;
import com.mob.commons.SHARESDK;
import com.mob.commons.SHOPSDK;
import com.mob.commons.SMSSDK;
import com.mob.commons.UMSSDK;

import java.util.ArrayList;
import java.util.HashMap;

public final class d_2 {


	public static HashMap<String, b_2> a() {
		HashMap<String, b_2> collectedSdks = new HashMap<String, b_2>();
		ArrayList sdks = new ArrayList();
		// Each construction sits in its own try, so a class that is absent or whose constructor
		// throws is skipped without stopping the rest.
		try {
			SHARESDK sharesdk = new SHARESDK();
			// Objects that are not b_2 never enter the list, which the later loop casts to b_2.
			if (sharesdk instanceof b_2) {
				sdks.add(sharesdk);
			}
		} catch(Throwable t) {}

		try {
			SMSSDK smssdk = new SMSSDK();
			if (smssdk instanceof b_2) {
				sdks.add(smssdk);
			}
		} catch(Throwable t) {}

		try {
			SHAREREC sharerec = new SHAREREC();
			if (sharerec instanceof b_2) {
				sdks.add(sharerec);
			}
		} catch(Throwable t) {}

		try {
			MOBAPI mobapi = new MOBAPI();
			if (mobapi instanceof b_2) {
				sdks.add(mobapi);
			}
		} catch(Throwable t) {}

		try {
			MOBLINK moblink = new MOBLINK();
			if (moblink instanceof b_2) {
				sdks.add(moblink);
			}
		} catch(Throwable t) {}

		try {
			UMSSDK umssdk = new UMSSDK();
			if (umssdk instanceof b_2) {
				sdks.add(umssdk);
			}
		} catch(Throwable t) {}

		try {
			CMSSDK cmssdk = new CMSSDK();
			if (cmssdk instanceof b_2) {
				sdks.add(cmssdk);
			}
		} catch(Throwable t) {}

		try {
			BBSSDK bbssdk = new BBSSDK();
			if (bbssdk instanceof b_2) {
				sdks.add(bbssdk);
			}
		} catch(Throwable t) {}

		try {
			SHOPSDK shopsdk = new SHOPSDK();
			if (shopsdk instanceof b_2) {
				sdks.add(shopsdk);
			}
		} catch(Throwable t) {}

		try {
			PAYSDK paysdk = new PAYSDK();
			if (paysdk instanceof b_2) {
				sdks.add(paysdk);
			}
		} catch(Throwable t) {}

		try {
			MOBIM mobim = new MOBIM();
			if (mobim instanceof b_2) {
				sdks.add(mobim);
			}
		} catch(Throwable t) {}

		try {
			MOBPUSH mobpush = new MOBPUSH();
			if (mobpush instanceof b_2) {
				sdks.add(mobpush);
			}
		} catch(Throwable t) {}

		try {
			ANALYSDK analysdk = new ANALYSDK();
			if (analysdk instanceof b_2) {
				sdks.add(analysdk);
			}
		} catch(Throwable t) {}

		// List order follows the try blocks above, so if two objects match the same name, the
		// later one replaces the earlier in the map.
		for(b_2 sdk : (ArrayList<b_2>) sdks){

			for(String name: c_2.a){
				// A Throwable from a() skips only that name, and an object that matches no name is
				// left out of the map.
				try{
					if(name.equals(sdk.a())){
						collectedSdks.put(name, sdk);
						break;
					}
				}catch(Throwable t){
				}
			}
		}
		return collectedSdks;

	}
}
