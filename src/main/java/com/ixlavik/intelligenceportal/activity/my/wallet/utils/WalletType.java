/*
 * Pairs a wallet id with a drawable resource id and builds the list of selectable wallets, which
 * holds one entry.
 */
package com.ixlavik.intelligenceportal.activity.my.wallet.utils;

import com.ixlavik.intelligenceportal.R;

import java.util.ArrayList;
import java.util.List;

public class WalletType {
	 public static final int  WALLET_Bestoay=0;
	
	private final int id;
	private final int imgId;
	public WalletType(int id,int imgId){
		 this.id=id;
		 this.imgId=imgId;
	 }
	 
	 /**
	  * Returns a fresh list on each call, so a caller changing it does not affect later calls.
	  */
	 public static List<WalletType> getWalletList(){
		 List<WalletType> list=new ArrayList<WalletType>();
		 list.add(new WalletType(WALLET_Bestoay, R.drawable.wallet_yizhifu));
		 return list;
	 }
	 
	  public int getId() {
		    return id;
	    }
    public int getImgId(){
      return imgId;
    }
}
